/* Stand-in for the camera SDK's player core (libTPlayer): loaded before libPlayCtrlAgent, holds nothing;
 * the stand-in's work is all in PlayCtrlAgent.c. */
#include <jni.h>
