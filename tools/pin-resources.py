#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the checked-in R.java.

R.java keeps the app's resource numbers; aapt packages src/main/res. public.xml pins every
resource that res/ defines to R.java's id, ids.xml declares every R.id name. Run it after a
resource is added or removed: python3 tools/pin-resources.py
"""
import os
import re
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, "src/main/java/com/dalvatra/tzn/gctools/R.java")
RES = os.path.join(ROOT, "src/main/res")
OWN = ("public.xml", "ids.xml")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "integer": "integer", "bool": "bool", "plurals": "plurals", "attr": "attr"}


def r_fields():
    text = open(R_JAVA, encoding="utf-8").read()
    fields = {}
    for cls in re.finditer(r"public static final class (\w+)\s*\{(.*?)\n    \}", text, re.S):
        rtype = cls.group(1)
        if rtype == "styleable":
            continue
        for f in re.finditer(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", cls.group(2)):
            fields[(rtype, f.group(1))] = int(f.group(2), 0)
    return fields


def defined():
    found = set()
    for folder in sorted(os.listdir(RES)):
        rtype = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for name in sorted(os.listdir(path)):
            if rtype != "values":
                found.add((rtype, name.split(".")[0]))
                continue
            if name in OWN:
                continue
            text = open(os.path.join(path, name), encoding="utf-8").read()
            for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*)>", text):
                m = re.search(r'\bname="([^"]+)"', attrs)
                if not m:
                    continue
                if tag == "item":
                    t = re.search(r'\btype="([^"]+)"', attrs)
                    if t:
                        found.add((t.group(1), m.group(1)))
                elif tag in VALUE_TAGS and ":" not in m.group(1):
                    found.add((VALUE_TAGS[tag], m.group(1).replace(".", "_")))
    return found


def main():
    fields = r_fields()
    have = defined()
    missing = sorted(k for k in have if k not in fields and k[0] != "id")
    for rtype, name in missing:
        print("not in R.java (code can't name it): %s/%s" % (rtype, name), file=sys.stderr)
    out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (rtype, name), value in sorted(fields.items(), key=lambda kv: kv[1]):
        if rtype == "id" or (rtype, name) in have:
            out.append('    <public type="%s" name="%s" id="0x%08x" />' % (rtype, name, value))
    out.append("</resources>")
    values = os.path.join(RES, "values")
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(out) + "\n")
    ids = sorted(name for rtype, name in fields if rtype == "id")
    with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in ids:
            f.write('    <item type="id" name="%s" />\n' % name)
        f.write("</resources>\n")


if __name__ == "__main__":
    main()
