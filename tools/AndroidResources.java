import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Does the Android build's part inside Maven (run by exec-maven-plugin in generate-sources):
 * unpacks each resolved AAR's classes into target/classes, compiles each AAR's res/ and the app's
 * res/ with Debian's aapt2, links them against the framework into the resources APK that
 * Robolectric loads, writes R for the app and every library package, and writes Robolectric's
 * test_config.properties. Arguments: the module's base directory, the file holding the AAR paths.
 */
public class AndroidResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path work = Files.createDirectories(target.resolve("aapt"));
        Path classes = Files.createDirectories(target.resolve("classes"));
        String[] aars = new String(Files.readAllBytes(Paths.get(args[1]))).trim().split(File.pathSeparator);

        List<String> packages = new ArrayList<>();
        List<String> link = new ArrayList<>(Arrays.asList("aapt2", "link", "-I", FRAMEWORK,
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(), "--auto-add-overlay",
                "--java", target.resolve("generated-sources/r").toString(),
                "-o", target.resolve("resources.ap_").toString()));
        for (String aar : aars) {
            if (!aar.endsWith(".aar")) continue;
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path dir = work.resolve(name);
            Path flat = work.resolve(name + ".zip");
            if (!Files.exists(dir)) unpack(Paths.get(aar), dir, classes);
            String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")));
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // A library R class the project holds itself (with its ids pinned in public.xml) is not generated again.
            if (m.find() && !packages.contains(m.group(1))
                    && !Files.exists(base.resolve("src/main/java/" + m.group(1).replace('.', '/') + "/R.java"))) packages.add(m.group(1));
            if (Files.isDirectory(dir.resolve("res"))) {
                if (!Files.exists(flat)) run("aapt2", "compile", "--dir", dir.resolve("res").toString(), "-o", flat.toString());
                link.add("-R");
                link.add(flat.toString());
            }
        }
        Path appFlat = work.resolve("app.zip");
        Files.deleteIfExists(appFlat);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appFlat.toString());
        link.add("-R");
        link.add(appFlat.toString());
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            link.add("-A");
            link.add(base.resolve("src/main/assets").toString());
        }
        link.add("--extra-packages");
        link.add(String.join(":", packages));
        run(link.toArray(new String[0]));

        Path config = Files.createDirectories(classes.resolve("com/android/tools")).resolve("test_config.properties");
        Files.write(config, ("android_merged_manifest=src/main/AndroidManifest.xml\n"
                + "android_resource_apk=target/resources.ap_\n"
                + "android_custom_package=tr.com.obbetec.invidyo\n").getBytes());
    }

    /** Unpacks the AAR into dir, and the classes of its classes.jar and libs/*.jar into classes. */
    static void unpack(Path aar, Path dir, Path classes) throws IOException {
        Path tmp = Files.createDirectories(Paths.get(dir + ".tmp"));
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                Path out = tmp.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                if (e.getName().endsWith(".jar")) unjar(out, classes);
            }
        }
        Files.move(tmp, dir, StandardCopyOption.REPLACE_EXISTING);
    }

    static void unjar(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().matches("META-INF/(MANIFEST.MF|.*\\.(SF|RSA|DSA))")) continue;
                Path out = classes.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
