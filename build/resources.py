#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
puts their classes on the class path (target/classes), links src/main/res with their resources
through Debian's aapt into target/resources.ap_ (read by Robolectric), and writes the R classes:
the app's own (com.samsung.android.beltetra, com.samsung.android.ardrawing, com.arcsoft.libarccommon
share one table) with constant fields, and each library's from its R.txt. It also copies the Kotlin
and Java files that the pom's compiler <excludes> leave in for kotlinc (copy_included)."""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base, framework = sys.argv[1], sys.argv[2]
T = os.path.join(base, 'target')
APP_PACKAGES = ['com.samsung.android.beltetra', 'com.samsung.android.ardrawing', 'com.arcsoft.libarccommon']
GEN = os.path.join(T, 'generated-sources', 'r')
CLASSES = os.path.join(T, 'classes')
AAR_CLASSES = os.path.join(T, 'aar-classes')


def unpack_aars():
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, 'aar', name)
        if not os.path.exists(os.path.join(out, '.done')):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for n in z.namelist():
                            if not n.endswith('/') and not re.match(r'META-INF/.*\.(SF|RSA|DSA)$', n) and n != 'module-info.class':
                                z.extract(n, AAR_CLASSES)
            open(os.path.join(out, '.done'), 'w').close()
        libs.append(out)
    return libs


API = re.compile(r'-v(\d+)$')


def clean_values(text):
    """Rewrites what aapt v1 can't read in a library's values."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<item name="android:lStar">[^<]*</item>', '', text)
    text = re.sub(r'<attr name="android:lStar"[^>]*/>', '', text)
    text = re.sub(r'<attr (name="android:[^"]+") format="[^"]*"', r'<attr \1', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def dedupe_styleables(text):
    def fix(m):
        seen, out = set(), []
        for line in re.findall(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', m.group(2), re.S):
            n = re.search(r'name="([^"]+)"', line).group(1)
            if n not in seen:
                seen.add(n)
                out.append(line)
        return m.group(1) + '\n'.join(out) + m.group(3)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', fix, text, flags=re.S)


def prepare_res(lib, macros):
    src = os.path.join(lib, 'res')
    if not os.path.isdir(src) or not os.listdir(src):
        return None
    dst = os.path.join(T, 'aar-res', os.path.basename(lib))
    if os.path.exists(dst + '.done'):
        return dst
    shutil.rmtree(dst, ignore_errors=True)
    for d in os.listdir(src):
        m = API.search(d)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, d))
        for f in os.listdir(os.path.join(src, d)):
            p = os.path.join(src, d, f)
            if f.endswith('.xml'):
                text = open(p, encoding='utf-8').read()
                if d.startswith('values'):
                    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                        macros[name] = value.strip()
                    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
                    text = dedupe_styleables(clean_values(text))
                else:
                    text = re.sub(r'\s(?:android|app):lStar="[^"]*"', '', text)
                    text = re.sub(r'"@id/', '"@+id/', text)
                open(os.path.join(dst, d, f), 'w', encoding='utf-8').write(text)
            else:
                shutil.copy(p, os.path.join(dst, d, f))
    return dst


def replace_macros(dirs, macros):
    if not macros:
        return
    pat = re.compile(r'@macro/([A-Za-z0-9_.]+)')
    for d in dirs:
        if os.path.exists(d + '.done'):
            continue
        for p in glob.glob(os.path.join(d, '*', '*.xml')):
            text = open(p, encoding='utf-8').read()
            if '@macro/' in text:
                for _ in range(3):
                    text = pat.sub(lambda m: macros.get(m.group(1), m.group(0)), text)
                open(p, 'w', encoding='utf-8').write(text)
        open(d + '.done', 'w').close()


def aar_package(lib):
    return ET.parse(os.path.join(lib, 'AndroidManifest.xml')).getroot().get('package')


def write_library_r(lib, symbols):
    rtxt = os.path.join(lib, 'R.txt')
    if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        return
    pkg = aar_package(lib)
    if pkg in APP_PACKAGES:
        return
    types = {}
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) < 4:
            continue
        kind, typ, name = parts[0], parts[1], parts[2]
        value = symbols.get((typ, name))
        if value is None and typ == 'styleable' and '_android_' in name:
            # An android: attr that API 29 lacks (lStar) was dropped: its index reads the library's own attr of that name.
            value = symbols.get((typ, name.replace('_android_', '_', 1)))
        if value is None:
            if kind == 'int[]':
                value = '{ }'
            elif typ == 'styleable':
                continue
            else:
                value = '0'
        types.setdefault(typ, []).append((kind, name, value))
    lines = ['package %s;' % pkg, 'public final class R {']
    for typ, fields in sorted(types.items()):
        lines.append('  public static final class %s {' % typ)
        for kind, name, value in fields:
            if kind == 'int[]':
                lines.append('    public static int[] %s = %s;' % (name, value.replace('{', 'new int[] {', 1)))
            else:
                lines.append('    public static int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    out = os.path.join(GEN, *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, 'R.java'), 'w').write('\n'.join(lines) + '\n')


def excluded_kotlin():
    pom = open(os.path.join(base, 'pom.xml'), encoding='utf-8').read()
    block = re.search(r'<excludes>(.*?)</excludes>', pom, re.S)
    pats = re.findall(r'<exclude>([^<]+)</exclude>', block.group(1)) if block else []
    return pats


def glob_match(path, pat):
    rx = re.escape(pat).replace(r'\*\*/', '(?:.*/)?').replace(r'\*\*', '.*').replace(r'\*', '[^/]*').replace(r'\?', '.')
    return re.fullmatch(rx, path) is not None


def copy_included():
    """The Kotlin files left in go to target/kotlin-src (kotlinc's sources); the Java files left in are mirrored
    to target/java-included, the Java that kotlinc reads, so that Kotlin can't use a class javac leaves out."""
    pats = excluded_kotlin()
    for ext, dst in (('.kt', 'kotlin-src'), ('.java', 'java-included')):
        dst = os.path.join(T, dst)
        shutil.rmtree(dst, ignore_errors=True)
        os.makedirs(dst)
        for root in (os.path.join(base, 'src', 'main', 'java'), os.path.join(base, 'stubs')):
            for p in glob.glob(os.path.join(root, '**', '*' + ext), recursive=True):
                rel = os.path.relpath(p, root)
                if any(glob_match(rel, pat) for pat in pats):
                    continue
                os.makedirs(os.path.dirname(os.path.join(dst, rel)), exist_ok=True)
                os.link(p, os.path.join(dst, rel))


def main():
    libs = unpack_aars()
    shutil.copytree(AAR_CLASSES, CLASSES, dirs_exist_ok=True)
    macros = {}
    res_dirs = [d for d in (prepare_res(l, macros) for l in libs) if d]
    replace_macros(res_dirs, macros)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    symdir = os.path.join(T, 'symbols')
    os.makedirs(symdir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), '-I', framework,
           '-J', GEN, '-F', os.path.join(T, 'resources.ap_'), '--output-text-symbols', symdir]
    for d in [os.path.join(base, 'src', 'main', 'res')] + res_dirs:
        if os.path.isdir(d):
            cmd += ['-S', d]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    symbols = {}
    for line in open(os.path.join(symdir, 'R.txt')):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        symbols[(typ, name)] = value
    main_r = os.path.join(GEN, *APP_PACKAGES[0].split('.'), 'R.java')
    text = open(main_r).read()
    for pkg in APP_PACKAGES[1:]:
        out = os.path.join(GEN, *pkg.split('.'))
        os.makedirs(out, exist_ok=True)
        open(os.path.join(out, 'R.java'), 'w').write(text.replace('package %s;' % APP_PACKAGES[0], 'package %s;' % pkg, 1))
    for lib in libs:
        write_library_r(lib, symbols)
    copy_included()


main()
