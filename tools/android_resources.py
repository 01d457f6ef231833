#!/usr/bin/env python3
"""Build step run by Maven before compiling (see pom.xml).

Unpacks the Android libraries (.aar) on the class path, compiles the app's and the libraries'
resources with Debian's aapt into R classes and the resource package that Robolectric loads, and
writes Robolectric's test_config.properties.
Arguments: project folder, framework-res.apk.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, 'target')
work = os.path.join(target, 'android')
classes = os.path.join(target, 'classes')
test_classes = os.path.join(target, 'test-aar-classes')
gen = os.path.join(target, 'generated-sources', 'r')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')


def read_list(name):
    with open(os.path.join(target, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_jar(data, into):
    os.makedirs(into, exist_ok=True)
    path = os.path.join(work, 'tmp.jar')
    with open(path, 'wb') as f:
        f.write(data)
    with zipfile.ZipFile(path) as jar:
        for entry in jar.namelist():
            if not entry.startswith('META-INF/') and not entry.endswith('module-info.class'):
                jar.extract(entry, into)


def fix_values(text):
    """Rewrites library values that Debian's aapt (Android 10) rejects."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    return re.sub(r'<attr [^>]*name="android:[^>]*>',
                  lambda tag: re.sub(r'\s*format="[^"]*"', '', tag.group(0)), text)


def unpack_res(aar, name):
    res = os.path.join(work, name, 'res')
    entries = [e for e in aar.namelist() if e.startswith('res/') and not e.endswith('/')]
    if not entries:
        return None
    new_ids, declared = set(), set()
    for entry in entries:
        folder = entry.split('/')[1]
        version = re.search(r'-v(\d+)$', folder)
        if version and int(version.group(1)) >= 30:
            continue
        out = os.path.join(work, name, entry)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        data = aar.read(entry)
        if entry.endswith('.xml'):
            text = data.decode('utf-8')
            if folder.startswith('values'):
                text = fix_values(text)
                declared.update(re.findall(r'<item type="id" name="([^"]+)"', text))
            new_ids.update(re.findall(r'@\+id/([\w.]+)', text))
            data = text.encode('utf-8')
        with open(out, 'wb') as f:
            f.write(data)
    ids = sorted(new_ids - declared)
    if ids:
        os.makedirs(os.path.join(res, 'values'), exist_ok=True)
        with open(os.path.join(res, 'values', 'generated_ids.xml'), 'w') as f:
            f.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in ids)
                    + '</resources>\n')
    return res


def library_r(package, r_txt, final):
    """One R class per library package, with the final ids that aapt gave the app."""
    kinds = {}
    for line in r_txt.splitlines():
        parts = line.split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in final:
            kinds.setdefault(parts[1], {})[parts[2]] = final[(parts[1], parts[2])]
    body = ''
    for kind, entries in sorted(kinds.items()):
        body += '    public static final class %s {\n' % kind
        for entry, (java_type, value) in sorted(entries.items()):
            value = 'new int[] ' + value if java_type == 'int[]' else value
            body += '        public static final %s %s = %s;\n' % (java_type, entry, value)
        body += '    }\n'
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))


def main():
    main_aars = read_list('aars-main.txt')
    test_aars = [a for a in read_list('aars-test.txt') if a not in main_aars]
    stamp = os.path.join(work, 'stamp')
    key = '\n'.join(main_aars + test_aars + [str(os.path.getmtime(manifest))] +
                    [str(os.path.getmtime(os.path.join(d, f))) for d, _, fs in
                     os.walk(os.path.join(base, 'src', 'main', 'res')) for f in fs])
    if os.path.exists(stamp) and open(stamp).read() == key and os.path.exists(gen):
        return
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(work)
    res_dirs, libraries = [], []
    for path in main_aars + test_aars:
        name = os.path.basename(path)[:-4]
        with zipfile.ZipFile(path) as aar:
            into = classes if path in main_aars else test_classes
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    unpack_jar(aar.read(entry), into)
            if path not in main_aars:
                continue
            res = unpack_res(aar, name)
            if res:
                res_dirs.append(res)
            package = re.search(r'package="([^"]+)"', aar.read('AndroidManifest.xml').decode()).group(1)
            if 'R.txt' in aar.namelist():
                libraries.append((package, aar.read('R.txt').decode()))
    os.makedirs(gen, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest, '-S', os.path.join(base, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    command += ['-I', framework, '-J', gen, '-F', os.path.join(work, 'resources.ap_'),
                '--output-text-symbols', work]
    subprocess.run(command, check=True)
    final = {}
    with open(os.path.join(work, 'R.txt')) as f:
        for line in f:
            java_type, kind, entry, value = line.rstrip('\n').split(' ', 3)
            final[(kind, entry)] = (java_type, value)
    merged = {}
    for package, r_txt in libraries:
        if package != 'com.telravan.soriabus':
            merged[package] = merged.get(package, '') + r_txt + '\n'
    for package, r_txt in merged.items():
        library_r(package, r_txt, final)
    # Compiled here, so that Kotlin reads the R classes as binaries beside the libraries' classes.
    sources = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs]
    subprocess.run(['javac', '-nowarn', '-d', classes] + sources, check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, os.path.join(work, 'resources.ap_'), 'com.telravan.soriabus'))
    with open(stamp, 'w') as f:
        f.write(key)


main()
