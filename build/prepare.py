#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs' classes onto the classpath and packages the app's resources over
theirs with Debian's aapt, generating R for the app, for each library package and for in.enrichbroking.hunt.
Args: <target dir> <runtime AAR list file> <test AAR list file> <jetified swipe AAR>"""
import os, re, shutil, subprocess, sys, zipfile

target, main_list, test_list, swipe = sys.argv[1:5]
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def aars(listing):
    with open(listing) as f:
        paths = [p for p in f.read().strip().split(os.pathsep) if p.endswith(".aar")]
    return [swipe if "/com/daimajia/swipelayout/" in p else p for p in paths]


def unpack_classes(aar, out, dest):
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = ["classes.jar"]
    if os.path.isdir(os.path.join(out, "libs")):
        jars += ["libs/" + j for j in sorted(os.listdir(os.path.join(out, "libs"))) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(os.path.join(out, jar)):
            with zipfile.ZipFile(os.path.join(out, jar)) as z:
                z.extractall(dest, [n for n in z.namelist() if n != "META-INF/MANIFEST.MF"])


def fix_res(res):
    """aapt1 refuses three things that aapt2-built AARs contain: rewrite the unpacked copies."""
    for root, _, files in os.walk(res):
        for name in files:
            path = os.path.join(root, name)
            if not name.endswith(".xml"):
                continue
            with open(path, encoding="utf-8") as f:
                text = orig = f.read()
            if os.path.basename(root).startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?', r'<attr \1', text)
            elif os.path.basename(root).startswith("layout"):
                text = re.sub(r'"@id/', '"@+id/', text)
            if text != orig:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(text)


stamp = os.path.join(target, "aars", ".done")
libs = aars(main_list)
test_libs = aars(test_list)
key = "\n".join(libs + test_libs)
fresh = not (os.path.exists(stamp) and open(stamp).read() == key)
res_dirs, packages = [], []
for dest, group in ((os.path.join(target, "classes"), libs), (os.path.join(target, "test-classes"), test_libs)):
    for aar in group:
        out = os.path.join(target, "aars", os.path.basename(aar)[:-4])
        if fresh:
            shutil.rmtree(out, ignore_errors=True)
            unpack_classes(aar, out, dest)
            if os.path.isdir(os.path.join(out, "res")):
                fix_res(os.path.join(out, "res"))
        if group is libs and os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))
        if group is libs and os.path.exists(os.path.join(out, "R.txt")) and os.path.getsize(os.path.join(out, "R.txt")):
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
with open(stamp, "w") as f:
    f.write(key)

assets = os.path.join(target, "assets")
os.makedirs(assets, exist_ok=True)
for font in ("Light", "Regular", "Medium", "Bold", "Semibold"):
    shutil.copy("/usr/share/fonts/truetype/lato/Lato-%s.ttf" % font, assets)

r_dir = os.path.join(target, "generated-sources", "r")
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch", "--min-sdk-version", "21",
       "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-S", os.path.join(base, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-A", assets, "-I", FRAMEWORK, "-J", r_dir, "-F", os.path.join(target, "resources.ap_"),
        "--extra-packages", ":".join(sorted(set(packages)) + ["in.enrichbroking.hunt"])]
sys.exit(subprocess.call(cmd))
