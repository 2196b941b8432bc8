#!/usr/bin/env python3
"""Android step of the Maven build (run by exec-maven-plugin at `initialize`).

1. Each AAR copied to target/aars gives its classes (classes.jar, libs/*.jar) to target/classes,
   and a copy of its res/ (rewritten where Debian's aapt v1 rejects aapt2-only forms) to
   target/aar-res/<name>.
2. aapt makes the R classes of the app and of every library package into
   target/generated-sources/r, and the binary resources into target/obvito.ap_.
3. Robolectric is pointed at those resources and the manifest (test_config.properties).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aars")
AAR_RES = os.path.join(TARGET, "aar-res")
CLASSES = os.path.join(TARGET, "classes")
R_DIR = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "obvito.ap_")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src", "main", "res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages of the app's own code that read R under another name than the manifest's package.
APP_R_PACKAGES = ["app"]


def unpack_classes(zf):
    for name in zf.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zf.open(name) as jar_file:
                data = jar_file.read()
            tmp = os.path.join(TARGET, "tmp.jar")
            with open(tmp, "wb") as out:
                out.write(data)
            with zipfile.ZipFile(tmp) as jar:
                for entry in jar.namelist():
                    if (entry.endswith(".class") and not entry.startswith("META-INF/")) or entry.endswith(".kotlin_module"):
                        jar.extract(entry, CLASSES)
            os.remove(tmp)


def fix_values(text):
    # android:lStar (API 31, androidx.core 1.7+) is unknown to the framework aapt links against; a
    # local attr with the same R field name keeps R.styleable.ColorStateListItem_android_lStar.
    text = text.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
    # 1. <id name="x"/> is aapt2's form.
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    # 3. and 4. inside each declare-styleable.
    def styleable(match):
        seen = set()
        out = []
        for line in re.split(r'(?=<attr\b)', match.group(0)):
            m = re.match(r'<attr\b[^>]*\bname="([^"]+)"', line)
            if m:
                if m.group(1) in seen:
                    # drop this attr (self-closing or with a body of enums / flags)
                    end = line.find("/>") if re.match(r'<attr\b[^>]*/>', line) else line.find("</attr>")
                    rest = line[end + (2 if line[end:end + 2] == "/>" else 7):]
                    out.append(rest)
                    continue
                seen.add(m.group(1))
                if m.group(1).startswith("android:"):
                    line = re.sub(r'(<attr\b[^>]*?)\s+format="[^"]*"', r'\1', line, count=1)
            out.append(line)
        return "".join(out)

    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)


def copy_res(zf, dest):
    for name in zf.namelist():
        if not name.startswith("res/") or name.endswith("/"):
            continue
        path = os.path.join(dest, name[4:])
        os.makedirs(os.path.dirname(path), exist_ok=True)
        data = zf.read(name)
        if name.endswith(".xml") and "/values" in name:
            data = fix_values(data.decode("utf-8")).encode("utf-8")
        with open(path, "wb") as out:
            out.write(data)


def declare_used_ids(res_dirs, dest):
    # 2. every @id/x gets a declaration, so a use before its @+id/x links.
    ids = set()
    for res_dir in res_dirs:
        for root, _, files in os.walk(res_dir):
            for f in files:
                if f.endswith(".xml"):
                    with open(os.path.join(root, f), encoding="utf-8", errors="replace") as fh:
                        ids.update(re.findall(r'@\+?id/([A-Za-z0-9_]+)', fh.read()))
    os.makedirs(os.path.join(dest, "values"), exist_ok=True)
    with open(os.path.join(dest, "values", "ids.xml"), "w") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(ids):
            out.write('  <item type="id" name="%s"/>\n' % i)
        out.write("</resources>\n")


def main():
    os.makedirs(CLASSES, exist_ok=True)
    shutil.rmtree(AAR_RES, ignore_errors=True)
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    packages = []
    res_dirs = []
    for aar in sorted(os.listdir(AARS)):
        if not aar.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(AARS, aar)) as zf:
            unpack_classes(zf)
            manifest = zf.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            if any(n.startswith("res/") and not n.endswith("/") for n in zf.namelist()):
                dest = os.path.join(AAR_RES, aar[:-4])
                copy_res(zf, dest)
                res_dirs.append(dest)
                packages.append(package)
    ids_dir = os.path.join(AAR_RES, "zz-ids")
    declare_used_ids([APP_RES] + res_dirs, ids_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", APP_RES]
    for d in res_dirs + [ids_dir]:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-J", R_DIR, "-F", APK,
            "--extra-packages", ":".join(sorted(set(packages)) + APP_R_PACKAGES)]
    result = subprocess.run(cmd)
    if result.returncode != 0:
        sys.exit(result.returncode)
    config_dir = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as out:
        out.write("android_resource_apk=%s\n" % APK)
        out.write("android_merged_manifest=%s\n" % MANIFEST)
        out.write("android_custom_package=com.fenbevik.obvito\n")


if __name__ == "__main__":
    main()
