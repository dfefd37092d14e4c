#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource the project defines (and each
library attr it uses) to the id the given R.java holds. Run after adding resources."""
import glob, os, re
import xml.etree.ElementTree as ET

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
r_java = open(os.path.join(top, 'src/main/java/com/calrelor/ginger/R.java'), encoding='utf-8').read()
ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    if block.group(1) == 'styleable':
        continue
    for name, val in re.findall(r'public static final int (\w+)=(0x[0-9a-f]+);', block.group(2)):
        ids[(block.group(1), name)] = val

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'plurals': 'plurals',
              'bool': 'bool', 'integer': 'integer', 'drawable': 'drawable'}
defined = {}  # (type, name as in R.java) -> name as written

def scan_values(path):
    root = ET.parse(path).getroot()
    for el in root.iter():
        name = el.get('name')
        if not name or name.startswith('android:'):
            continue
        kind = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(el.tag)
        if el.tag in ('enum', 'flag'):
            kind = 'id'
        if kind:
            defined[(kind, name.replace('.', '_'))] = name

res = os.path.join(top, 'src/main/res')
for d in sorted(os.listdir(res)):
    kind = d.split('-')[0]
    for f in sorted(glob.glob(os.path.join(res, d, '*'))):
        if kind == 'values':
            if not f.endswith('public.xml'):
                scan_values(f)
        else:
            name = os.path.basename(f).split('.')[0]
            defined[(kind, name)] = name
for f in glob.glob(os.path.join(top, 'target/aar/*/res/values/values.xml')):
    scan_values(f)

rows = sorted((ids[k], k) for k in defined if k in ids)
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/pin-resources.py: '
              'each resource keeps the id the given R.java holds. -->\n<resources>\n')
    for val, (kind, name) in rows:
        out.write('    <public type="%s" name="%s" id="%s" />\n' % (kind, defined[(kind, name)], val))
    out.write('</resources>\n')
missing = sorted(k for k in defined if k not in ids and k[0] != 'attr')
if missing:
    print('defined but not in R.java (left unpinned):', missing)
print('pinned', len(rows))
