#!/usr/bin/env python3
"""Android build steps Maven has no plug-in for (there is no Android SDK or Gradle here).

Run by the pom in generate-sources: python3 android_build.py <project dir> <target dir> <server url>
1. unpacks the AARs and puts their classes of every unpacked AAR into target/classes (compile and test class path);
2. copies each AAR's res/, rewriting the three constructs Debian's aapt v1 refuses;
3. links the app's and the libraries' resources with aapt: R classes and target/resources.ap_;
4. writes BuildConfig (the build's flags and the one server setting);
5. writes the file Robolectric reads to find the app's resources, manifest and assets.
"""
import os, re, shutil, subprocess, sys, zipfile
from xml.etree import ElementTree

project, target, server_url = sys.argv[1], sys.argv[2], sys.argv[3]
aar_root = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
res_copy = os.path.join(target, "aar-res")
framework = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.meltavex.meltavex2"

TRUE_FLAGS = """ENABLE_AD ENABLE_IN_APP_PURCHASE ENABLE_SUBSERVER_SSO_LOGIN ENABLE_SERVER_CONFIG
ENABLE_LESSON_SHARING ENABLE_TWIST_CARDS ENABLE_LONG_TERM_NOTIFICATIONS ENABLE_SESSION_VOTING
ENABLE_USER_SURVEY SHOW_LEARNMODE_SELECTION ENABLE_LOGOUT SHOW_REGISTER_BUTTON CONFIGSHOWVIDEO
SHOWLONGTERM LESSONLIST_DETAILED_SUBOBJECT_COUNTS ANALYTICS_ACTIVE CRASHLYTICS_ACTIVE
PERSONALIZED_AD_ACTIVE ENABLE_CREATE_CONTENT""".split()
FALSE_FLAGS = """RELEASE_MODE ENABLE_EXCLUSIVE_SSO ENABLE_RN ENABLE_GAMIFICATION ENABLE_LEGACY_GAMIFICATION
ENABLE_OCR ENABLE_OCR_VOC_LIST ENABLE_OCR_DICTIONARY PIE_CHART_HOME_SCREEN SHOW_INTRO_TOUR SHOW_IHK_TOUR
ENABLE_POWER_PREDICTION ENABLE_LONG_TERM_PREDICTION JUMP_INTO_COMMERCIALCATEGORIE JUMP_INTO_LESSON
FILECARD_CUSTOM_CSS EMPTY_CHOOSELOGIN_ACTIONBAR ENABLE_LICENCE_KEY""".split()


def unpack_aars():
    """Unzips each target/aar/<name>.aar (and target/aar-test/*.aar) into a folder of its name."""
    for root in (aar_root, aar_root + "-test"):
        for f in os.listdir(root):
            folder = os.path.join(root, f[:-4])
            if f.endswith(".aar") and not os.path.isdir(folder):
                with zipfile.ZipFile(os.path.join(root, f)) as z:
                    z.extractall(folder)


def aar_folders():
    return sorted(n for n in os.listdir(aar_root) if os.path.isdir(os.path.join(aar_root, n)))


def library_classes():
    marker = os.path.join(classes, ".aar-classes")
    names = "\n".join(aar_folders())
    if os.path.exists(marker) and open(marker).read() == names:
        return
    os.makedirs(classes, exist_ok=True)
    for name in aar_folders():
        jars = [os.path.join(aar_root, name, "classes.jar")]
        libs = os.path.join(aar_root, name, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith(".class"):
                            z.extract(entry, classes)
    with open(marker, "w") as f:
        f.write(names)


ID_TAG = re.compile(r'<id name="([^"]+)"\s*/>')
ANDROID_ATTR_FORMAT = re.compile(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")')
ANDROID_ATTR_FORMAT2 = re.compile(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"')
def library_resources():
    """Copies each AAR's res/ with the fixes; returns [(res dir, package)]."""
    found = []
    for name in aar_folders():
        src = os.path.join(aar_root, name, "res")
        if not os.path.isdir(src) or not os.listdir(src):
            continue
        manifest = ElementTree.parse(os.path.join(aar_root, name, "AndroidManifest.xml")).getroot()
        dst = os.path.join(res_copy, name)
        if not os.path.isdir(dst):
            shutil.copytree(src, dst)
            for folder, _, files in os.walk(dst):
                for f in files:
                    if not f.endswith(".xml"):
                        continue
                    path = os.path.join(folder, f)
                    text = open(path, encoding="utf-8").read()
                    new = ID_TAG.sub(r'<item type="id" name="\1"/>', text)
                    new = ANDROID_ATTR_FORMAT.sub(r"\1\2", new)
                    new = ANDROID_ATTR_FORMAT2.sub(r"\1", new)
                    if os.path.basename(folder).startswith("layout"):
                        # @id/x may name an id declared further down the file: declare it at first use
                        new = new.replace('"@id/', '"@+id/')
                    if new != text:
                        open(path, "w", encoding="utf-8").write(new)
        found.append((dst, manifest.get("package")))
    return found


def link(libraries):
    r_dir = os.path.join(target, "generated-sources", "r")
    if os.path.isdir(r_dir):
        shutil.rmtree(r_dir)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(project, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(project, "src/main/res")]
    for res, _ in libraries:
        cmd += ["-S", res]
    assets = os.path.join(project, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    packages = sorted({p for _, p in libraries if p and p != APP_PACKAGE})
    cmd += ["-I", framework, "-J", r_dir, "--extra-packages", ":".join(packages),
            "-F", os.path.join(target, "resources.ap_")]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")


def build_config():
    folder = os.path.join(target, "generated-sources", "buildconfig", *APP_PACKAGE.split("."))
    os.makedirs(folder, exist_ok=True)
    lines = ["package %s;" % APP_PACKAGE, "",
             "/** Written by scripts/android_build.py: this build's flags. */",
             "public final class BuildConfig {",
             '    public static final String APPLICATION_ID = "%s";' % APP_PACKAGE,
             "    public static final boolean DEBUG = true;",
             "    public static final int VERSION_CODE = 1;",
             '    public static final String VERSION_NAME = "1.0";',
             "    /** The app's REST server, its sub-server lookup, school list and survey: the stub server. */",
             '    public static final String SERVER_HOST = "%s";' % server_url,
             "    public static final int MINIMUM_LEARNSELECTION_LEVEL = 0;",
             "    public static final java.util.concurrent.atomic.AtomicBoolean IS_TESTING ="
             " new java.util.concurrent.atomic.AtomicBoolean(false);"]
    lines += ["    public static final boolean %s = true;" % f for f in TRUE_FLAGS]
    lines += ["    public static final boolean %s = false;" % f for f in FALSE_FLAGS]
    lines += ["}", ""]
    open(os.path.join(folder, "BuildConfig.java"), "w").write("\n".join(lines))


def robolectric_config():
    folder = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(project, "src/main/AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(project, "src/main/assets"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


unpack_aars()
library_classes()
link(library_resources())
build_config()
robolectric_config()
