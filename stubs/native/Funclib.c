/* Stand-in for the camera SDK's core library (libFunclib): loaded before libFunclibAgent, holds nothing;
 * the stand-in's work is all in FunclibAgent.c. */
#include <jni.h>
