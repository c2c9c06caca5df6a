// Build step for the parts of an Android build that Maven has no plugin for; run by exec-maven-plugin.
// 1. copies src/main/java, less the files named in build/excluded-sources.txt, to target/src-build;
// 2. puts the classes of each AAR in target/aars into target/classes and adapts its resources for aapt v1;
// 3. compiles the app's and the AARs' resources with aapt into R classes and a resource apk;
// 4. writes the config through which Robolectric finds the manifest, the resource apk and the assets.
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AndroidPrep {
    /**
     * The framework resources that aapt links against through -I, so references to android:
     * resources resolve.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    // R classes whose named inner class the first commit holds as source: that one is not generated again
    static final Map<String, String> GIVEN_R_CLASSES = Map.of("androidx/fragment/R.java", "id");

    public static void main(String[] args) throws Exception {
        // args[0] is the project root. It is made absolute, so the relativize in copySources and
        // the paths written into the Robolectric config are absolute.
        Path base = Paths.get(args[0]).toAbsolutePath().normalize();
        Path target = base.resolve("target");
        copySources(base, target.resolve("src-build"));
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        // Emptied first, so no file from an earlier run stays in a folder that is handed to aapt.
        delete(aarRes);
        Files.createDirectories(classes);
        Map<String, Map<String, byte[]>> resources = new LinkedHashMap<>();
        Set<String> packages = new TreeSet<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting keeps the run repeatable. The order of -S folders follows it, and a later
            // AAR's class file overwrites an earlier one's at the same path.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Map<String, byte[]> res = new LinkedHashMap<>();
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : zip.stream().toList()) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzip(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") && !e.isDirectory() && keepFolder(n)) {
                        res.put(n, zip.getInputStream(e).readAllBytes());
                    } else if (n.equals("AndroidManifest.xml") && hasValues(zip)) {
                        String manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        // Only the first package attribute counts. A manifest without one adds no
                        // package, so that AAR gets no R class of its own.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // An AAR whose res/ files were all dropped by keepFolder adds no -S folder.
            if (!res.isEmpty()) resources.put(name, res);
        }
        // All macros are collected before any file is adapted, so a file can use a macro defined
        // in another AAR. For a name defined twice, the last AAR in sorted order wins.
        Map<String, String> macros = new LinkedHashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Map<String, byte[]> res : resources.values()) {
            for (byte[] data : res.values()) {
                Matcher m = macro.matcher(new String(data, StandardCharsets.UTF_8));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        // The app's res folder comes first. --auto-add-overlay lets the AAR folders after it add
        // resources that it lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Map.Entry<String, Map<String, byte[]>> aar : resources.entrySet()) {
            Path dir = aarRes.resolve(aar.getKey());
            for (Map.Entry<String, byte[]> file : aar.getValue().entrySet()) {
                Path out = dir.resolve(file.getKey());
                Files.createDirectories(out.getParent());
                byte[] data = file.getValue();
                if (file.getKey().endsWith(".xml")) {
                    data = adapt(new String(data, StandardCharsets.UTF_8), macros).getBytes(StandardCharsets.UTF_8);
                }
                Files.write(out, data);
            }
            command.add("-S");
            // Entry names keep their res/ prefix, so each AAR's tree lies under
            // aar-res/<name>/res.
            command.add(dir.resolve("res").toString());
        }
        Path rDir = target.resolve("generated-sources/r");
        // Cleared so that R classes of a package no longer listed do not stay among the sources.
        delete(rDir);
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        command.addAll(List.of("-I", FRAMEWORK_RES, "-J", rDir.toString(), "-F", apk.toString(),
                "--extra-packages", String.join(":", packages)));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) command.addAll(List.of("-A", assets.toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A failed aapt run stops the build before the config is written for a resource apk that
        // may be stale.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Must follow aapt, which has just written every R file anew.
        for (Map.Entry<String, String> given : GIVEN_R_CLASSES.entrySet()) {
            removeInnerClass(rDir.resolve(given.getKey()), given.getValue());
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The assets line is written only when the folder exists, the same test that added -A.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=com.quavatix.usagemonitor.androidui\n"
                + (Files.isDirectory(assets) ? "android_merged_assets=" + assets + "\n" : ""));
    }

    /**
     * Each line of excluded-sources.txt is a path from the project root. It excludes that file or
     * everything below it: "src/main/java/a" excludes src/main/java/a/B.java. Blank lines and
     * lines starting with # are ignored.
     */
    static void copySources(Path base, Path out) throws IOException {
        Set<String> excluded = new HashSet<>();
        for (String line : Files.readAllLines(base.resolve("build/excluded-sources.txt"))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) excluded.add(line);
        }
        delete(out);
        Path src = base.resolve("src/main/java");
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).toList()) {
                String rel = base.relativize(p).toString();
                if (excluded.stream().anyMatch(e -> rel.equals(e) || rel.startsWith(e + "/"))) continue;
                Path dest = out.resolve(src.relativize(p));
                Files.createDirectories(dest.getParent());
                Files.copy(p, dest);
            }
        }
    }

    /**
     * True if the AAR has any file under res/, whatever its API folder.
     */
    static boolean hasValues(ZipFile zip) {
        return zip.stream().anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory());
    }

    // aapt v1 knows resources up to API 29
    static boolean keepFolder(String name) {
        // Examples: res/values-v31/values.xml gives 31 and is dropped; res/drawable-v21/x.xml is
        // kept; res/values/x.xml has no -v part and is kept.
        Matcher m = Pattern.compile("^res/[^/]*-v(\\d+)(/|-)").matcher(name);
        return !m.find() || Integer.parseInt(m.group(1)) <= 29;
    }

    static String adapt(String xml, Map<String, String> macros) {
        // Macros are inlined: their definitions are removed, and each @macro/ or ?macro/ reference
        // becomes the macro's text.
        xml = xml.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
        for (Map.Entry<String, String> m : macros.entrySet()) {
            xml = xml.replace("@macro/" + m.getKey(), m.getValue()).replace("?macro/" + m.getKey(), m.getValue());
        }
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // A reference to an id also declares it, so an id that no file defines still gets an R
        // field.
        xml = xml.replace("\"@id/", "\"@+id/");
        // android:lStar (API 31) becomes an attribute of the app's own under the same R field name
        xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
        // A framework attribute listed with a format keeps only its name.
        xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        // Example: <dimen name="w">50%</dimen> becomes an item of type dimen with format fraction
        // and value 50%.
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        Matcher styleable = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(xml);
        StringBuilder out = new StringBuilder();
        // Matches both a self-closing attr and one with a body, such as enum or flag children.
        Pattern attr = Pattern.compile("(?s)<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(?:/>|>.*?</attr>)");
        while (styleable.find()) {
            Set<String> seen = new HashSet<>();
            Matcher a = attr.matcher(styleable.group());
            StringBuilder block = new StringBuilder();
            while (a.find()) a.appendReplacement(block, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
            // Within each declare-styleable only the first attr of a name is kept; a repeated
            // <attr name="a"/> is removed.
            a.appendTail(block);
            styleable.appendReplacement(out, Matcher.quoteReplacement(block.toString()));
        }
        styleable.appendTail(out);
        return out.toString();
    }

    /**
     * Does nothing if the file or the inner class is absent. Braces are counted from the class's
     * opening brace, and end stops just past the brace that brings the depth back to zero.
     */
    static void removeInnerClass(Path r, String name) throws IOException {
        if (!Files.exists(r)) return;
        String source = Files.readString(r);
        int start = source.indexOf("public static final class " + name + " {");
        if (start < 0) return;
        int depth = 0;
        int end = source.indexOf('{', start);
        do {
            char c = source.charAt(end++);
            if (c == '{') depth++;
            if (c == '}') depth--;
        } while (depth > 0);
        Files.writeString(r, source.substring(0, start) + source.substring(end));
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            String n = e.getName();
            // Each jar's manifest and signature files are skipped; they describe that jar, not the
            // merged classes folder.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path out = dir.resolve(n);
            Files.createDirectories(out.getParent());
            // readAllBytes reads only the current entry. A file already at that path is
            // overwritten.
            Files.write(out, zip.readAllBytes());
        }
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes a folder's contents before the folder itself.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
