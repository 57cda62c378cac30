#!/bin/bash
# Called by Maven (generate-sources): unpacks the AARs that target/aar holds, puts their classes
# on the class paths (androidx.test's on the test one only) and makes R.java and the resource
# package with Debian's aapt, the libraries' R classes included.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=
PKGS=
for f in $T/aar/*.aar; do
    d=$T/aar/$(basename $f .aar)
    rm -rf $d && mkdir -p $d && unzip -qo $f -d $d
    case $(basename $d) in
        monitor|espresso-idling-resource) unzip -qo $d/classes.jar -d $T/test-classes; continue;;
    esac
    unzip -qo $d/classes.jar -d $T/classes
    [ -d $d/res ] && RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/app.ap_ --extra-packages ${PKGS#:}
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=altetix.aecgenova
END
