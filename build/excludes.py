#!/usr/bin/env python3
"""Developer tool: finds the largest set of src/main/java and stubs/ files that compiles on its own (kotlinc reading
only the Java left in, then javac with no source path, with the generated R), and writes the rest into the pom's
compiler <excludes>.
Run after `mvn generate-sources`: python3 build/excludes.py [--write]"""
import glob, os, re, subprocess, sys, tempfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
cp = subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=/dev/stdout', '-Dmdep.includeScope=compile'],
                    capture_output=True, text=True).stdout.strip()
cp = ':'.join(p for p in cp.split(':') if not p.endswith('.aar')) + ':target/aar-classes'
ROOTS = ('src/main/java/', 'stubs/')
files_of = {}
for root in ROOTS:
    for d, _, fs in os.walk(root):
        if d.startswith('stubs/shadows'):
            continue  # test sources (Robolectric shadows)
        for f in fs:
            if f.endswith('.java'):
                files_of[os.path.join(d, f)[len(root):]] = os.path.join(d, f)
src = sorted(files_of)
extra = [os.path.join(d, f) for d, _, fs in os.walk('target/generated-sources/r') for f in fs if f.endswith('.java')]
M2 = os.path.expanduser('~/.m2/repository/org/jetbrains')
KOTLINC = ':'.join(sorted(set(glob.glob(M2 + '/kotlin/kotlin-compiler-embeddable/2.4.21/*.jar')
                               + glob.glob(M2 + '/kotlin/kotlin-stdlib/2.4.21/kotlin-stdlib-2.4.21.jar')
                               + glob.glob(M2 + '/kotlin/kotlin-script-runtime/2.4.21/*.jar')
                               + glob.glob(M2 + '/kotlin/kotlin-daemon-embeddable/2.4.21/*.jar')
                               + glob.glob(M2 + '/intellij/deps/trove4j/*/*.jar')
                               + glob.glob(M2 + '/annotations/13.0/*.jar')
                               + glob.glob(M2 + '/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/*.jar'))))
kt_all = sorted(os.path.join(d, f)[len('src/main/java/'):] for d, _, fs in os.walk('src/main/java') for f in fs if f.endswith('.kt'))
kotlin_ok = set(kt_all)
if '--no-kotlin' in sys.argv:
    kotlin_ok = set()
included = set(src)
work = tempfile.mkdtemp()
kout = os.path.join(work, 'kout')


def compile_kotlin():
    """Drops Kotlin files until the rest compile against the included Java; returns True when the set changed."""
    global kotlin_ok
    changed = False
    while kotlin_ok:
        mirror = os.path.join(work, 'java')
        subprocess.run(['rm', '-rf', mirror, kout])
        for s in included:
            dst = os.path.join(mirror, s)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.link(files_of[s], dst)
        r = subprocess.run(['java', '-Xmx4g', '-cp', KOTLINC, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib', '-no-reflect',
                            '-jvm-target', '17', '-Xnullability-annotations=@android.annotation:warn', '-cp', cp,
                            '-Xjava-source-roots=' + mirror + ',target/generated-sources/r', '-d', kout]
                           + ['src/main/java/' + k for k in sorted(kotlin_ok)], capture_output=True, text=True)
        bad = {m for m in re.findall(r'^src/main/java/(\S+?\.kt):\d+:\d+: error', r.stdout + r.stderr, re.M)}
        print(f'kotlin: {len(kotlin_ok)} files, {len(bad)} with errors')
        if r.returncode == 0:
            break
        if not bad:
            print(r.stdout[-3000:], r.stderr[-3000:])
            sys.exit(1)
        kotlin_ok -= bad
        changed = True
    if not kotlin_ok:
        subprocess.run(['rm', '-rf', kout])
    return changed


first = True
while True:
    kchanged = compile_kotlin()
    if not first and not kchanged:
        break
    first = False
    while True:
        with tempfile.TemporaryDirectory() as out:
            files = [files_of[s] for s in sorted(included)] + extra
            args = os.path.join(out, 'args')
            open(args, 'w').write('\n'.join(files))
            r = subprocess.run(['javac', '-J-Xmx6g', '-nowarn', '-Xmaxerrs', '1000000', '-proc:none', '-encoding', 'UTF-8', '-d', out,
                                '-cp', cp + ':' + kout, '-sourcepath', out, '@' + args], capture_output=True, text=True)
        bad = {m.split('/', 3)[-1] if m.startswith('src/') else m.split('/', 1)[1]
               for m in re.findall(r'^((?:src/main/java|stubs)/\S+?\.java):\d+: error', r.stderr, re.M)}
        badextra = set(re.findall(r'^(target/\S+?\.java):\d+: error', r.stderr, re.M))
        if badextra:
            print('errors outside src/main/java:', *sorted(badextra), sep='\n  ')
            print(r.stderr[:3000])
            sys.exit(1)
        print(f'{len(included)} files, {len(bad)} with errors')
        if '-v' in sys.argv:
            print('  ' + ' '.join(sorted(bad)[:40]))
        if not bad:
            break
        included -= bad
        kchanged = True
    if not kchanged:
        break
excluded = sorted(set(src) - included)
kt = kt_all
excluded += [k for k in kt_all if k not in kotlin_ok]


generated = [os.path.relpath(g, 'target/generated-sources/r') for g in extra]


def compress(paths, allp):
    """Folds a folder whose files are all excluded into one folder/** pattern."""
    allset = set(allp)
    dirs = {}
    for p in allp:
        d = os.path.dirname(p)
        while True:
            dirs.setdefault(d, []).append(p)
            if not d:
                break
            d = os.path.dirname(d)
    ex = set(paths)
    out, covered = [], set()
    for d in sorted(dirs, key=lambda x: x.count('/')):
        if d and all(p in ex for p in dirs[d]) and not any(d.startswith(c + '/') for c in covered) \
                and not any(g.startswith(d + '/') for g in generated):
            covered.add(d)
            out.append(d + '/**')
    for p in sorted(ex):
        if not any(p.startswith(c + '/') for c in covered):
            out.append(p)
    return sorted(out)


pats = compress(excluded, src + kt)  # a pattern applies under each source root
print(f'included {len(included)} java and {len(kotlin_ok)} kotlin files; {len(pats)} exclude patterns')
if '--write' in sys.argv:
    pom = open('pom.xml').read()
    body = ''.join(f'            <exclude>{p}</exclude>\n' for p in pats)
    pom = re.sub(r'(<!-- excludes-begin -->\n).*?(\s*<!-- excludes-end -->)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
