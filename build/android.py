#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for here (run by exec-maven-plugin at generate-sources).

1. Puts the classes of every AAR (copied by maven-dependency-plugin to target/aars) into
   target/classes, and those of the test-only AARs (target/test-aars) into target/test-classes, so that they are on the compile and test class paths. Libraries still compiled
   against the old support library (android.support.*) are rewritten to androidx with the type map
   of jetifier (jetifier-core's default.generated.config).
2. Compiles src/main/res and every AAR's res with Debian's aapt against framework-res.apk into
   target/resources.ap_ (assets included) and generates R for the app, for
   com.colorphone.calllibrate and for every library package. Library res is first rewritten into
   the form aapt v1 reads. The ids of the committed R.java are pinned (public.xml) so the generated
   R.id keeps their values.
3. Builds the host stand-in of the native library "fixer" (stubs/fixer) into target/native.
4. Writes Robolectric's test_config.properties (manifest, resources APK, package).
"""
import glob
import json
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(BASE, "target")
APP_PACKAGE = "com.eltaria.flash.colorphone.fast.callerscreen"
EXTRA_APP_PACKAGES = ["com.colorphone.calllibrate"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
COMMITTED_R = os.path.join(BASE, "src/main/java", APP_PACKAGE.replace(".", "/"), "R.java")
MAX_API = 29  # the API level of framework-res.apk
# AARs whose classes are left as they are (androidx.core ships android.support.v4 AIDL on purpose).
NO_JETIFY = ("core-", "androidx.")


def run(cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))
    return r.stdout


# ---------------------------------------------------------------- 1. classes
def jetifier_map():
    jar = glob.glob(os.path.join(TARGET, "tools", "jetifier-core-*.jar"))[0]
    text = zipfile.ZipFile(jar).read("default.generated.config").decode()
    text = "\n".join(l for l in text.splitlines() if not l.lstrip().startswith("#"))
    return json.loads(text)["map"]["types"]


def jetify_class(data, types):
    """Rewrites android/support type names in the constant pool of one class file."""
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    pattern = re.compile(r"android/support/[A-Za-z0-9_/$]+")

    def repl(m):
        name = m.group(0)
        outer, _, inner = name.partition("$")
        new = types.get(outer)
        return (new + ("$" + inner if inner else "")) if new else name

    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length].decode("utf-8", "surrogatepass")
            new = pattern.sub(repl, text).encode("utf-8", "surrogatepass")
            out.append(bytes([1]) + struct.pack(">H", len(new)) + new)
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3,
                    17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out.append(data[pos:pos + size])
            pos += size
        i += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b"".join(out)


def extract_jar(jar_bytes, dest, types):
    import io
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as z:
        for name in z.namelist():
            if name.endswith("/") or name.startswith("META-INF/"):
                continue
            data = z.read(name)
            if types is not None and name.endswith(".class") and b"android/support/" in data:
                data = jetify_class(data, types)
            path = os.path.join(dest, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)


def aar_classes(aars, dest):
    stamp = os.path.join(dest, ".aar-classes")
    names = "\n".join(os.path.basename(a) for a in aars)
    if os.path.exists(stamp) and open(stamp).read() == names:
        return
    types = jetifier_map()
    for aar in aars:
        z = zipfile.ZipFile(aar)
        jetify = None if os.path.basename(aar).startswith(NO_JETIFY) else types
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                extract_jar(z.read(name), dest, jetify)
    with open(stamp, "w") as f:
        f.write(names)


# ---------------------------------------------------------------- 2. resources
def framework_attrs():
    out = run(["aapt", "dump", "resources", FRAMEWORK])
    return set(re.findall(r"android:attr/([A-Za-z0-9_]+)", out))


def fix_library_xml(path, folder, known_attrs):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\">(-?[0-9.]+%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    if folder.startswith("layout"):
        text = text.replace('"@id/', '"@+id/')

    def attr_ok(m):
        return m.group(0) if m.group(1) in known_attrs else ""
    text = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"', attr_ok, text)
    text = re.sub(r'<item\s+name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known_attrs else "", text)
    text = re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>',
                  lambda m: m.group(0) if m.group(1) in known_attrs else "", text)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def folder_api(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def library_res(aars, known_attrs):
    """Unpacks each AAR's res into target/aar-res/<aar>/res in aapt v1's form; returns
    (res dirs, manifest packages)."""
    dirs, packages = [], []
    root = os.path.join(TARGET, "aar-res")
    for aar in aars:
        z = zipfile.ZipFile(aar)
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res_names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not res_names:
            continue
        dest = os.path.join(root, os.path.basename(aar)[:-4])
        if not os.path.exists(dest):
            for name in res_names:
                folder = name.split("/")[1]
                if folder_api(folder) > MAX_API:
                    continue
                path = os.path.join(dest, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as f:
                    f.write(z.read(name))
                if name.endswith(".xml"):
                    fix_library_xml(path, folder, known_attrs)
        dirs.append(os.path.join(dest, "res"))
    return dirs, packages


def pinned_ids():
    """values/public.xml generated from the committed R.java: every id declared and pinned."""
    with open(COMMITTED_R, encoding="utf-8") as f:
        ids = re.findall(r"public static final int (\w+) = (\d+);", f.read())
    res = os.path.join(TARGET, "generated-res", "res")
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    lines += ['    <item type="id" name="%s"/>' % name for name, _ in ids]
    lines += ['    <public type="id" name="%s" id="0x%08x"/>' % (name, int(value)) for name, value in ids]
    lines.append("</resources>")
    with open(os.path.join(res, "values", "committed_ids.xml"), "w") as f:
        f.write("\n".join(lines) + "\n")
    return res


def resources(aars):
    known = framework_attrs()
    lib_dirs, packages = library_res(aars, known)
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-S", os.path.join(BASE, "src/main/res"), "-S", pinned_ids()]
    for d in lib_dirs:
        cmd += ["-S", d]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    extra = sorted(set(p for p in packages if p != APP_PACKAGE)) + EXTRA_APP_PACKAGES
    cmd += ["-I", FRAMEWORK, "-F", os.path.join(TARGET, "resources.ap_"), "-J", gen,
            "--extra-packages", ":".join(extra)]
    run(cmd)


# ---------------------------------------------------------------- 3. native stand-in
def native():
    out = os.path.join(TARGET, "native")
    os.makedirs(out, exist_ok=True)
    java_home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(
        os.path.realpath(shutil.which("javac"))))
    inc = os.path.join(java_home, "include")
    run(["gcc", "-shared", "-fPIC", "-O2", "-I", inc, "-I", os.path.join(inc, "linux"),
         "-o", os.path.join(out, "libfixer.so"), os.path.join(BASE, "stubs/fixer/fixer.c")])


# ---------------------------------------------------------------- 4. Robolectric
def robolectric_config():
    dest = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(dest, exist_ok=True)
    with open(os.path.join(dest, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, os.path.join(TARGET, "resources.ap_"), APP_PACKAGE))


def main():
    aars = sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar")))
    aar_classes(aars, os.path.join(TARGET, "classes"))
    names = set(os.path.basename(a) for a in aars)
    test_aars = [a for a in sorted(glob.glob(os.path.join(TARGET, "test-aars", "*.aar")))
                 if os.path.basename(a) not in names]
    aar_classes(test_aars, os.path.join(TARGET, "test-classes"))
    resources(aars)
    native()
    robolectric_config()


if __name__ == "__main__":
    main()
