#!/usr/bin/env python3
"""Android build step for Maven (stands in for AGP). Run from the project dir:
    android_gen.py APP_PACKAGE EXTRA_PKG1:EXTRA_PKG2
0. unpack target/aar/{main,test}/*.aar (copied there by maven-dependency-plugin): classes.jar and
   libs/*.jar -> target/classes | target/test-classes (support-library refs rewritten); res/ etc. beside
1. aapt v1: src/main/res + AAR res -> target/resources.ap_; R.java for the app package, the extra
   packages, the view-binding packages and every AAR package that has resources
2. view binding: src/main/res/layout/*.xml -> PKG.databinding.XxxBinding (PKG from src/main/viewbinding.txt)
3. target/test-classes/com/android/tools/test_config.properties for Robolectric"""
import fnmatch, glob, io, os, re, struct, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

A, TOOLS = '{http://schemas.android.com/apk/res/android}', '{http://schemas.android.com/tools}'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'  # API 29 (Debian android-framework-res)
NEWER_ATTRS = {'lStar': 0x01010647}  # framework attrs newer than API 29; id = android.R.attr.X of android-all
SUPPORT = {  # minimal jetifier: the support-library names SmartRefreshLayout 2.1.0 uses (prefix -> androidx)
    'android/support/annotation/': 'androidx/annotation/', 'android/support/v4/content/': 'androidx/core/content/',
    'android/support/v4/app/Fragment': 'androidx/fragment/app/Fragment',
    'android/support/design/widget/AppBarLayout': 'com/google/android/material/appbar/AppBarLayout',
    'android/support/design/widget/CoordinatorLayout': 'androidx/coordinatorlayout/widget/CoordinatorLayout',
    'android/support/v4/view/ViewPager': 'androidx/viewpager/widget/ViewPager', 'android/support/v4/view/': 'androidx/core/view/',
    'android/support/v4/widget/NestedScrollView': 'androidx/core/widget/NestedScrollView',
    'android/support/v7/widget/RecyclerView': 'androidx/recyclerview/widget/RecyclerView'}
app_pkg, extra = sys.argv[1], [p for p in sys.argv[2].split(':') if p]
GEN, RES = 'target/generated-sources/android', 'src/main/res'
# layout -> package: lines "GLOB PACKAGE" in src/main/viewbinding.txt, first match wins, default app package
rules = [l.split()[:2] for l in open('src/main/viewbinding.txt') if l.split('#')[0].strip()] \
    if os.path.exists('src/main/viewbinding.txt') else []
# and every PKG.databinding.XxxBinding that the sources name: layout xxx belongs to PKG
for src in glob.glob('src/main/java/**/*.kt', recursive=True) + glob.glob('stubs/java/**/*.kt', recursive=True):
    for p, c in re.findall(r'([a-z][\w.]*)\.databinding\.(\w+)Binding\b', open(src, encoding='utf-8').read()):
        rules.append([re.sub(r'(?<!^)(?=[A-Z])', '_', c).lower(), p])
pkg_of = lambda layout: next((p for g, p in rules if fnmatch.fnmatch(layout, g)), app_pkg)
def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb' if isinstance(data, bytes) else 'w') as f: f.write(data)

# ---- 0. unpack AARs
def jetify(b):
    for old, new in SUPPORT.items():
        for sep in (b'/', b'.'):
            b = b.replace(old.encode().replace(b'/', sep), new.encode().replace(b'/', sep))
    return b
def jetify_class(d):  # rewrite the CONSTANT_Utf8 entries of a class file's constant pool
    if b'android/support/' not in d and b'android.support.' not in d: return d
    count, i, k, out = struct.unpack('>H', d[8:10])[0], 10, 1, bytearray(d[:10])
    size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}
    while k < count:
        if d[i] == 1:
            n = struct.unpack('>H', d[i + 1:i + 3])[0]; s = jetify(d[i + 3:i + 3 + n])
            out += b'\x01' + struct.pack('>H', len(s)) + s; i += 3 + n
        else:
            k += d[i] in (5, 6); out += d[i:i + size[d[i]]]; i += size[d[i]]  # long/double: 2 slots
        k += 1
    return bytes(out + d[i:])
for scope, classes in () if os.environ.get('GEN_SKIP_UNPACK') else (('main', 'target/classes'), ('test', 'target/test-classes')):
    for aar in sorted(glob.glob('target/aar/%s/*.aar' % scope)):
        with zipfile.ZipFile(aar) as z:
            z.extractall(aar[:-4], [n for n in z.namelist()
                                    if n.split('/')[0] in ('res', 'assets', 'AndroidManifest.xml', 'R.txt')])
            for n in z.namelist():
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    jar = zipfile.ZipFile(io.BytesIO(z.read(n)))
                    for e in (e for e in jar.infolist() if not e.is_dir()):
                        data = jar.read(e)
                        write(os.path.join(classes, e.filename), jetify_class(data) if e.filename.endswith('.class') else data)
# AAR res: support names -> androidx; aapt2-only syntax that aapt v1 rejects:
# <id name="x"/> -> <item type="id" name="x"/>; <attr format=".." name="android:x"/> -> no format
fix_attr = lambda m: re.sub(r'\s+format="[^"]*"', '', m[0]) if 'name="android:' in m[0] else m[0]
for f in glob.glob('target/aar/main/*/res/*/*.xml'):
    s = open(f, encoding='utf-8').read()
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', jetify(s.encode()).decode())
    t = re.sub(r'<attr\b[^>]*>', fix_attr, t)
    if t != s: write(f, t)

# ---- 1. aapt. NEWER_ATTRS go into a tiny extra "android" package, passed as a second -I.
ext = 'target/android-ext/'
write(ext + 'AndroidManifest.xml', '<manifest package="android"/>')
write(ext + 'res/values/attrs.xml', '<resources>%s</resources>' % ''.join(
    '<attr name="%s"/><public type="attr" name="%s" id="0x%08x"/>' % (a, a, i) for a, i in NEWER_ATTRS.items()))
subprocess.run(['aapt', 'package', '-f', '-x', '-M', ext + 'AndroidManifest.xml', '-S', ext + 'res',
                '-F', ext + 'ext.apk'], check=True)
aars = sorted(glob.glob('target/aar/main/*/'))
aar_pkgs = [ET.parse(d + 'AndroidManifest.xml').getroot().get('package') for d in aars
            if os.path.isfile(d + 'R.txt') and os.path.getsize(d + 'R.txt') > 0]
pkgs = [p for p in dict.fromkeys(extra + [p for _, p in rules] + aar_pkgs) if p != app_pkg]
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', 'src/main/AndroidManifest.xml',
       '-I', FRAMEWORK, '-I', ext + 'ext.apk', '-J', GEN, '-F', 'target/resources.ap_',
       '--extra-packages', ':'.join(pkgs), '-S', RES]  # first -S wins on duplicates: app res, then AARs
cmd += [a for d in aars if os.path.isdir(d + 'res') for a in ('-S', d + 'res')]
cmd += ['-A', 'src/main/assets'] if os.path.isdir('src/main/assets') else []
os.makedirs(GEN, exist_ok=True)
r = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
sys.stderr.write(''.join(l for l in r.stderr.splitlines(True) if 'ResourceType W' not in l))  # -I ext noise
if r.returncode: sys.exit('aapt failed')

# ---- 2. view binding
def camel(name, upper):
    s = ''.join(w[:1].upper() + w[1:] for w in re.split(r'[^A-Za-z0-9]+', name) if w)
    return s if upper else s[:1].lower() + s[1:]
def view_type(el):
    tag = el.get('class') if el.tag == 'view' else el.tag
    if '.' in tag: return tag
    if tag in ('View', 'ViewGroup', 'ViewStub', 'TextureView', 'SurfaceView'): return 'android.view.' + tag
    return ('android.webkit.' if tag == 'WebView' else 'android.widget.') + tag
for path in sorted(glob.glob(RES + '/layout/*.xml')):
    layout = os.path.basename(path)[:-4]
    root = ET.parse(path).getroot()
    if root.get(TOOLS + 'viewBindingIgnore') == 'true': continue
    pkg, cls, merge = pkg_of(layout), camel(layout, True) + 'Binding', root.tag == 'merge'
    root_type = 'android.view.View' if merge else view_type(root)
    fields = {}  # field name -> (type, expression used in bind())
    for el in root.iter():
        m = re.match(r'@\+?id/(\w+)$', el.get(A + 'id') or '')
        if not m or el.tag in ('fragment', 'requestFocus', 'tag'): continue
        name, rid = camel(m.group(1), False), '%s.R.id.%s' % (pkg, m.group(1))
        if el is root:
            t, e = root_type, '(%s) rootView' % root_type
        elif el.tag == 'include':
            inc = el.get('layout').split('/')[-1]; t = '%s.databinding.%sBinding' % (pkg_of(inc), camel(inc, True))
            e = '%s.bind(req(rootView, %s))' % (t, rid)
        else:
            t = view_type(el); e = '(%s) req(rootView, %s)' % (t, rid)
        fields.setdefault(name, (t, e))
    ref = '%s.R.layout.%s' % (pkg, layout)
    inflate = f'''  public static {cls} inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {{
    if (parent == null) throw new NullPointerException("parent");
    inflater.inflate({ref}, parent);
    return bind(parent);
  }}''' if merge else f'''  public static {cls} inflate(android.view.LayoutInflater inflater) {{ return inflate(inflater, null, false); }}
  public static {cls} inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attach) {{
    android.view.View root = inflater.inflate({ref}, parent, false);
    if (attach) parent.addView(root);
    return bind(root);
  }}'''
    write(os.path.join(GEN, pkg.replace('.', '/'), 'databinding', cls + '.java'), f'''// Generated by tools/android_gen.py from {path}
package {pkg}.databinding;

public final class {cls} implements androidx.viewbinding.ViewBinding {{
  private final {root_type} rootView;
{''.join(f'  public final {t} {n};{chr(10)}' for n, (t, _) in fields.items())}
  private {cls}({root_type} rootView{''.join(f', {t} {n}' for n, (t, _) in fields.items())}) {{
    this.rootView = rootView;
{''.join(f'    this.{n} = {n};{chr(10)}' for n in fields)}  }}
  @Override public {root_type} getRoot() {{ return rootView; }}
{inflate}
  public static {cls} bind(android.view.View rootView) {{
    return new {cls}(({root_type}) rootView{''.join(', ' + e for _, e in fields.values())});
  }}
  private static android.view.View req(android.view.View root, int id) {{
    android.view.View v = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
    if (v == null) throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    return v;
  }}
}}
''')

# ---- 2b. DRouter's route table (its Gradle plugin would write it): every @Router(path = ..) class of the sources
routes = []
for src in sorted(glob.glob('src/main/java/**/*.kt', recursive=True)):
    s = open(src, encoding='utf-8').read()
    pkg = re.search(r'^package\s+([\w.]+)', s, re.M)
    for path, cls in re.findall(r'@Router\(path\s*=\s*"([^"]+)"\)\s*(?:\w+\s+)*class\s+(\w+)', s):
        routes.append('    put("@@$$%s", RouterMeta.build(RouterMeta.ACTIVITY).assembleRouter("", "", "%s", %s.%s.class, null, null, null, 0, 0, false), data);\n'
                      % (path, path, pkg.group(1), cls))
loader = 'package com.didi.drouter.loader.host;\n\nimport com.didi.drouter.store.MetaLoader;\nimport com.didi.drouter.store.RouterMeta;\n\n' \
         '// Generated by tools/android_gen.py from the @Router annotations\npublic class %sLoader extends MetaLoader {\n' \
         '  @Override @SuppressWarnings("unchecked") public void load(java.util.Map data) {\n%s  }\n}\n'
for name, body in (('Router', ''.join(routes)), ('Interceptor', ''), ('Service', '')):
    write(GEN + '/com/didi/drouter/loader/host/%sLoader.java' % name, loader % (name, body))

# ---- 3. Robolectric finds manifest + resources through this file on the test class path
cwd = os.getcwd()
write('target/test-classes/com/android/tools/test_config.properties', f'''android_merged_manifest={cwd}/src/main/AndroidManifest.xml
android_resource_apk={cwd}/target/resources.ap_
android_merged_assets={cwd}/src/main/assets
android_custom_package={app_pkg}
''')
