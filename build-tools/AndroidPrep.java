// Single-file Java 17 program (run as `java build-tools/AndroidPrep.java ...` by exec-maven-plugin).
// Does what the Android Gradle plugin would do before compilation, with Debian's aapt2:
//   1. extracts every AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
//   2. unzips their classes.jar + libs/*.jar into target/classes (main) or target/test-classes (test)
//   3. patches library res/ for aapt 1 (<id/> tags, android: attrs with format=, forward @id refs;
//      the rewritten forms are as valid for aapt2)
//   4. runs `aapt2 compile` on app res + every library res and `aapt2 link` over them (the app's
//      res/ wins over the libraries), writing R.java for the manifest package and the binary
//      resource APK that Robolectric loads; the same R.java is copied to every AAR package and to
//      the extra packages (--extra-packages)
//   5. compiles the R classes into target/classes (in-process javac) so kapt, kotlinc and
//      javac all see them as plain classes
//   6. copies src/main/java, less the pom's temporary exclusion list, to the directory that
//      kapt, kotlinc and javac compile (none of them takes an exclusion list of its own)
// Nothing here is Android-SDK specific; it needs only a JDK and the `aapt2` binary.
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Everything is static: main fills opt once, and every helper reads it from there. main then runs
 * extraction, the resource link and source sync in that order.
 */
public class AndroidPrep {
    /**
     * Option values keyed without the leading dashes. run reads "verbose" and compileR reads
     * "release" from here, so main must fill it before calling them.
     */
    static Map<String, String> opt = new HashMap<>();
    static StringBuilder timings = new StringBuilder();

    static String opt(String k) {
        String v = opt.get(k);
        if (v == null) throw new IllegalArgumentException("missing --" + k);
        return v;
    }

    public static void main(String[] args) throws Exception {
        // Arguments are read as key/value pairs, so a flag such as --verbose needs a value after
        // it (for example "--verbose 1"). A lone trailing argument is dropped, and a repeated key
        // keeps its last value.
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        long t0 = System.nanoTime();
        Path base = Paths.get(opt("basedir"));
        Path target = Paths.get(opt("build-dir"));
        Path classes = Paths.get(opt.getOrDefault("classes", target.resolve("classes").toString()));
        Path testClasses = Paths.get(opt.getOrDefault("test-classes", target.resolve("test-classes").toString()));
        Path work = target.resolve("android");
        Files.createDirectories(work);
        // The framework file is checked before any AAR is unzipped, so a missing install fails
        // before any extraction work is done.
        if (!Files.isRegularFile(Paths.get(opt("framework"))))
            throw new IllegalStateException(opt("framework") + " missing: apt-get install -y aapt android-framework-res");

        List<Path> mainAars = extractAll(target.resolve("aar-files/main"), target.resolve("aar"), classes);
        List<Path> testAars = extractAll(target.resolve("aar-files/test"), target.resolve("aar-test"), testClasses);
        // Only the main AARs are put in pom order, because only their res/, assets and manifests
        // feed the link. The test AARs are unpacked just for their classes.
        mainAars = orderByPom(mainAars, base.resolve("pom.xml"));
        long tRes = System.nanoTime();
        timings.append(String.format(" extract %d ms;", (tRes - t0) / 1_000_000));

        // --- resources -------------------------------------------------------------------
        Path manifest = base.resolve(opt.getOrDefault("manifest", "src/main/AndroidManifest.xml"));
        List<Path> appRes = new ArrayList<>();
        // Several res dirs can be given, split by File.pathSeparator (":" on Unix). A dir that
        // does not exist is skipped without an error.
        for (String r : opt.getOrDefault("res", "src/main/res").split(File.pathSeparator)) {
            Path p = base.resolve(r);
            if (Files.isDirectory(p)) appRes.add(p);
        }
        List<Path> libRes = new ArrayList<>();
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        String appPackage = manifestPackage(manifest);
        for (Path aar : mainAars) {
            Path res = aar.resolve("res");
            if (Files.isDirectory(res)) libRes.add(res);
            Path m = aar.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                String p = manifestPackage(m);
                // The LinkedHashSet drops duplicates and keeps first-seen order. The app's own
                // package and empty names are left out because the app's R.java is generated
                // directly.
                if (p != null && !p.isEmpty() && !p.equals(appPackage)) packages.add(p);
            }
        }
        // Entries may be split by ":" or ","; blank ones are skipped and the rest trimmed.
        for (String p : opt.getOrDefault("extra-packages", "").split("[:,]"))
            if (!p.isBlank() && !p.equals(appPackage)) packages.add(p.trim());

        Path rSrc = Paths.get(opt.getOrDefault("r-src", target.resolve("generated-sources/r").toString()));
        Path apk = Paths.get(opt.getOrDefault("res-apk", target.resolve("resources.ap_").toString()));
        Path appAssets = base.resolve(opt.getOrDefault("assets", "src/main/assets"));
        Path stamp = work.resolve("aapt.stamp");
        // These are the inputs whose modification times decide whether the link reruns. The res
        // dirs of extracted AARs are not listed; any change to them comes through the AAR files
        // under aar-files/main.
        List<Path> inputs = new ArrayList<>(appRes);
        inputs.add(manifest);
        inputs.add(base.resolve("pom.xml"));
        inputs.add(appAssets);
        inputs.add(target.resolve("aar-files/main"));
        // The link also reruns when one of its outputs is gone (the apk, the R sources or the
        // app's R.class), even if the stamp is newer than every input. This covers a wiped
        // target/classes.
        if (!upToDate(stamp, inputs) || !Files.exists(apk) || !Files.isDirectory(rSrc)
                || !Files.exists(classes.resolve(appPackage.replace('.', '/') + "/R.class"))) {
            // merged assets: app assets win over library assets
            Path assets = work.resolve("assets");
            deleteTree(assets);
            Files.createDirectories(assets);
            // Libraries are copied from last to first in pom order, so an asset present in two
            // AARs ends up as the copy from the one declared earlier. The app's assets are copied
            // after all of them and overwrite any library file with the same path.
            for (int i = mainAars.size() - 1; i >= 0; i--) copyTree(mainAars.get(i).resolve("assets"), assets);
            copyTree(appAssets, assets);
            // The R source tree is wiped so that an R.java for a package no longer in the set does
            // not get compiled again.
            deleteTree(rSrc);
            Files.createDirectories(rSrc);
            // aapt2 compiles each res/ into a zip of .flat files and links them; of two overlays (-R)
            // the later wins, so the libraries go in reverse pom order and the app's res/ last.
            // The framework's aapt2 doesn't know every manifest element (<queries>): warn, don't fail.
            String aapt2 = opt.getOrDefault("aapt", "aapt2");
            Path flat = work.resolve("flat");
            deleteTree(flat);
            Files.createDirectories(flat);
            // The app dirs come first, then the libraries in pom order. The backwards loop below
            // therefore adds overlays from the last library to the first app dir.
            List<Path> allRes = new ArrayList<>(appRes);
            allRes.addAll(libRes);
            List<String> cmd = new ArrayList<>(List.of(aapt2, "link", "--auto-add-overlay", "--no-version-vectors",
                    "--warn-manifest-validation", "--manifest", manifest.toString(), "-I", opt("framework")));
            // Example with allRes [app, L0, L1]: the loop compiles 2.zip (L1), then 1.zip (L0),
            // then 0.zip (app), and passes -R in that order. The app then overrides L0, and L0
            // overrides L1. With several app dirs, the one listed first wins.
            for (int i = allRes.size() - 1; i >= 0; i--) {
                Path zip = flat.resolve(i + ".zip");
                run(List.of(aapt2, "compile", "--dir", allRes.get(i).toString(), "-o", zip.toString()), work);
                cmd.add("-R"); cmd.add(zip.toString());
            }
            cmd.add("-A"); cmd.add(assets.toString());
            cmd.add("--java"); cmd.add(rSrc.toString());
            cmd.add("-o"); cmd.add(apk.toString());
            cmd.add("--output-text-symbols"); cmd.add(work.resolve("R.txt").toString());
            // Not --extra-packages: copying the app's R.java with another package line gives
            // byte-identical classes.
            Files.write(work.resolve("r-packages.txt"), packages);
            // The old apk is removed before linking, so a failed link leaves no apk. The existence
            // check at the top then forces a rerun on the next build.
            Files.deleteIfExists(apk);
            run(cmd, work);
            long tAapt = System.nanoTime();
            Path appR = rSrc.resolve(appPackage.replace('.', '/')).resolve("R.java");
            String rText = Files.readString(appR, StandardCharsets.UTF_8);
            String pkgLine = "package " + appPackage + ";";
            // The copies are made by textual replacement of this exact package line. If it were
            // absent, every copy would still declare the app's package.
            if (!rText.contains(pkgLine)) throw new IllegalStateException("unexpected R.java header in " + appR);
            for (String p : packages) {
                Path rOut = rSrc.resolve(p.replace('.', '/')).resolve("R.java");
                Files.createDirectories(rOut.getParent());
                // Each copy differs from the app's R.java only in its package line, so all R
                // classes carry the same values.
                Files.writeString(rOut, rText.replace(pkgLine, "package " + p + ";"), StandardCharsets.UTF_8);
            }
            // This compiles every .java under rSrc: the generated R.java plus every copy written
            // above.
            compileR(rSrc, classes);
            timings.append(String.format(" aapt %d ms, R javac %d ms;", (tAapt - tRes) / 1_000_000, (System.nanoTime() - tAapt) / 1_000_000));
            // The stamp is written only after linking, copying and compiling have all succeeded.
            // Its modification time is what upToDate compares the inputs against.
            Files.writeString(stamp, "ok\n");
        }
        // Source sync is not covered by the stamp; it runs on every invocation when --src-out is
        // set.
        if (opt.containsKey("src-out")) syncSources(base.resolve(opt.getOrDefault("src", "src/main/java")),
                Paths.get(opt("src-out")), opt.getOrDefault("src-excludes", ""));
        // The +1 counts the app's own package next to the copied ones.
        System.out.printf("[android-prep] %d main AARs, %d test AARs, %d R packages, res apk %s (%d ms:%s)%n",
                mainAars.size(), testAars.size(), packages.size() + 1, apk.getFileName(),
                (System.nanoTime() - t0) / 1_000_000, timings);
    }

    /** Runs an aapt2 step; its command is kept in target/android/aapt-command.txt for a failure. */
    static void run(List<String> cmd, Path work) throws IOException, InterruptedException {
        // Each call overwrites this file, so after a failure it holds the command that failed. It
        // is written in shell line-continuation form.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
        Process pr;
        try {
            // Merging stderr into stdout means one stream holds all output. Reading it to the end
            // before waitFor keeps the child from blocking on a full pipe.
            pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            // An IOException from start is treated as a missing or unrunnable binary.
            throw new IllegalStateException("cannot run " + cmd.get(0) + ": apt-get install -y aapt android-framework-res", e);
        }
        String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = pr.waitFor();
        if (rc != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt2 failed (" + rc + "); command in " + work.resolve("aapt-command.txt"));
        }
        // The tool's output is printed only on failure, or on success when --verbose is given.
        if (!out.isBlank() && opt.containsKey("verbose")) System.out.println(out);
    }

    /** Copies every source file but the excluded ones (paths relative to src, whitespace-separated). */
    static void syncSources(Path src, Path out, String excludes) throws IOException {
        // A TreeSet keeps exclusions sorted, so the error message lists them in order.
        Set<String> skip = new TreeSet<>();
        for (String e : excludes.trim().split("\\s+")) if (!e.isEmpty()) skip.add(e);
        Set<String> unused = new TreeSet<>(skip);
        // The output dir is wiped first, so files deleted from src or newly excluded do not linger
        // from an earlier run.
        deleteTree(out);
        int copied = 0;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                String rel = src.relativize(p).toString().replace(File.separatorChar, '/');
                // The non-short-circuit | makes remove run for every regular file, so each
                // exclusion that matches an existing file is crossed off unused. Directories stop
                // at the first test, so an exclusion naming a directory stays in unused and ends
                // in the exception below.
                if (!Files.isRegularFile(p) || unused.remove(rel) | skip.contains(rel)) continue;
                Path q = out.resolve(rel);
                Files.createDirectories(q.getParent());
                // COPY_ATTRIBUTES keeps the source files' timestamps on the copies.
                Files.copy(p, q, StandardCopyOption.COPY_ATTRIBUTES);
                copied++;
            }
        }
        if (!unused.isEmpty()) throw new IllegalStateException("excluded sources that do not exist: " + unused);
        // The "left out" figure is the number of listed exclusions; the check above ensures each
        // of them matched a file.
        System.out.printf("[android-prep] %d source files to compile, %d left out%n", copied, skip.size());
    }

    // ---------------------------------------------------------------------------------------
    static List<Path> extractAll(Path aarFiles, Path outRoot, Path classesDir) throws IOException {
        List<Path> result = new ArrayList<>();
        // A missing aar-files dir gives an empty list, for example when there are no test AARs.
        if (!Files.isDirectory(aarFiles)) return result;
        Files.createDirectories(outRoot);
        Files.createDirectories(classesDir);
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarFiles)) {
            // The AARs are sorted by file name so extraction order does not depend on directory
            // listing order.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = outRoot.resolve(name);
            Path marker = dir.resolve(".extracted");
            // An AAR counts as extracted only when its marker is at least as new as the AAR file.
            // A replaced AAR with a newer mtime is unpacked again from scratch.
            boolean fresh = Files.exists(marker)
                    && Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(aar)) >= 0;
            if (!fresh) {
                deleteTree(dir);
                unzip(aar, dir, n -> true);
                // Resource patching runs only on a fresh unpack, so already-patched files are not
                // patched again.
                patchResForAapt1(dir.resolve("res"));
            }
            // classes: always (cheap) so that `mvn clean`-less builds keep them after target/classes wipes
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
            Path classesMarker = classesDir.resolve("META-INF/aar-classes/" + name);
            // Jars are unpacked again if the AAR was re-extracted or the marker inside the classes
            // dir is gone, for example after target/classes was wiped.
            if (!fresh || !Files.exists(classesMarker)) {
                for (Path jar : jars)
                    unzip(jar, classesDir, n -> !n.equals("META-INF/MANIFEST.MF") && !n.startsWith("META-INF/versions/")
                            && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)") && !n.equals("module-info.class"));
                Files.createDirectories(classesMarker.getParent());
                Files.writeString(classesMarker, "");
            }
            // The extraction marker is written only after unpacking, patching and class copying,
            // so an interrupted run redoes the whole AAR.
            if (!fresh) Files.writeString(marker, "");
            result.add(dir);
        }
        return result;
    }

    /** Overlay priority = order in which the AARs are declared in pom.xml (earlier = higher). */
    static List<Path> orderByPom(List<Path> aars, Path pom) throws IOException {
        // With no pom, no keys are found and every AAR sorts by name alone.
        String text = Files.exists(pom) ? Files.readString(pom) : "";
        // The four elements must appear adjacent in this order, separated only by whitespace. A
        // dependency written in any other layout is not ranked.
        Matcher m = Pattern.compile("<groupId>([^<]+)</groupId>\\s*<artifactId>([^<]+)</artifactId>\\s*<version>([^<]+)</version>\\s*<type>aar</type>").matcher(text);
        List<String> order = new ArrayList<>();
        while (m.find()) order.add(m.group(1) + "." + m.group(2) + "-");
        List<Path> sorted = new ArrayList<>(aars);
        sorted.sort(Comparator.comparingInt((Path p) -> {
            String n = p.getFileName().toString();
            // The key is "groupId.artifactId-" and the name must continue with a digit. For
            // example, "androidx.core.core-1.9.0" matches key "androidx.core.core-". The key
            // "a.b-" does not match "a.b-c-1.0", because "c-1.0" does not start with a digit.
            for (int i = 0; i < order.size(); i++) if (n.startsWith(order.get(i)) && n.substring(order.get(i).length()).matches("[0-9].*")) return i;
            // AARs matching no key sort after all declared ones, and equal ranks are ordered by
            // name.
            return Integer.MAX_VALUE;
        }).thenComparing(p -> p.getFileName().toString()));
        return sorted;
    }

    /**
     * Only the name and the text content of a macro are captured. Leading whitespace is part of
     * the match, so removing a macro leaves no indented blank line.
     */
    static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Only values ending in % or %p match; a plain size such as 4dp stays a <dimen>.
     */
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern ID_TAG_BODY = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*>([^<]*)</id>");
    /**
     * Group 1 holds the attributes before format= and group 2 those after it. Only self-closing
     * <attr .../> tags match.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr((?:\\s+[a-zA-Z:]+=\"[^\"]*\")*?)\\s+format=\"[^\"]*\"((?:\\s+[a-zA-Z:]+=\"[^\"]*\")*)\\s*/>");

    /** AARs are built for aapt2; aapt 1 needs a few rewrites. */
    static void patchResForAapt1(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // aapt 1 has no <macro> (aapt2 compile-time aliases, material >= 1.7): inline them
        Map<String, String> macros = new HashMap<>();
        for (Path f : xmls) {
            // Macros are collected only from files in values* directories.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            String t = Files.readString(f, StandardCharsets.UTF_8);
            if (!t.contains("<macro")) continue;
            Matcher m = MACRO.matcher(t);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            Files.writeString(f, MACRO.matcher(t).replaceAll(""), StandardCharsets.UTF_8);
        }
        // Each round swaps a value that names another macro for that macro's value. Five rounds
        // resolve chains at least five links deep. A name with no macro keeps its @macro/ value
        // unchanged.
        for (int round = 0; round < 5; round++)      // macros may point at macros
            for (Map.Entry<String, String> e : macros.entrySet())
                if (e.getValue().startsWith("@macro/")) e.setValue(macros.getOrDefault(e.getValue().substring(7), e.getValue()));
        for (Path f : xmls) {
            String t = Files.readString(f, StandardCharsets.UTF_8);
            String o = t;
            if (!macros.isEmpty() && t.contains("@macro/")) {
                Matcher m = MACRO_REF.matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    String v = macros.get(m.group(1));
                    // Any reference to a macro that was not collected stops the build rather than
                    // being left in the file.
                    if (v == null) throw new IllegalStateException("unknown macro " + m.group() + " in " + f);
                    // quoteReplacement makes $ and \ in a macro value count as literal text.
                    m.appendReplacement(sb, Matcher.quoteReplacement(v));
                }
                m.appendTail(sb);
                t = sb.toString();
            }
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // aapt 1 rejects fractions in <dimen>; the <item type="dimen"> form is accepted
                t = DIMEN_FRACTION.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
                // aapt 1 has no <id> tag
                t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
                t = ID_TAG_BODY.matcher(t).replaceAll("<item type=\"id\" name=\"$1\">$2</item>");
                // aapt 1 treats <attr name="android:x" format="..."/> as a redefinition of a framework attr
                Matcher m = ANDROID_ATTR_FORMAT.matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    String attrs = m.group(1) + m.group(2);
                    m.appendReplacement(sb, Matcher.quoteReplacement(
                            attrs.contains("name=\"android:") ? "<attr" + attrs + "/>" : m.group()));
                }
                m.appendTail(sb);
                t = sb.toString();
            } else {
                // aapt 1 doesn't allow forward references to ids declared later in the same file
                t = t.replace("=\"@id/", "=\"@+id/");
            }
            // A file is written only when something changed, so untouched files keep their
            // timestamps.
            if (!t.equals(o)) Files.writeString(f, t, StandardCharsets.UTF_8);
        }
    }

    static String manifestPackage(Path manifest) {
        try {
            var dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // A manifest without a package attribute gives an empty string, not null.
            return dbf.newDocumentBuilder().parse(manifest.toFile()).getDocumentElement().getAttribute("package");
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + manifest, e);
        }
    }

    static void compileR(Path rSrc, Path classes) throws IOException {
        List<String> files;
        try (Stream<Path> s = Files.walk(rSrc)) {
            files = s.filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList());
        }
        // With no sources there is nothing to compile, and the classes dir is left alone.
        if (files.isEmpty()) return;
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // -proc:none and -implicit:none stop javac from running annotation processors or emitting
        // classes other than the R sources given. --release defaults to 17 unless set by option.
        List<String> args = new ArrayList<>(List.of("-nowarn", "-proc:none", "-implicit:none", "-encoding", "UTF-8",
                "--release", opt.getOrDefault("release", "17"), "-d", classes.toString()));
        args.addAll(files);
        int rc = javac.run(null, null, null, args.toArray(new String[0]));
        if (rc != 0) throw new IllegalStateException("javac failed on generated R classes");
    }

    // ---------------------------------------------------------------------------------------
    interface NameFilter { boolean accept(String name); }

    static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
        Files.createDirectories(dest);
        // The absolute, normalized destination is the root that every entry path must stay under.
        Path root = dest.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!filter.accept(e.getName())) continue;
                Path out = root.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the root, such as "../x", aborts the whole
                // unzip with an IOException.
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Files.copy reads the ZipInputStream only up to the end of the current entry.
                // REPLACE_EXISTING lets later archives overwrite earlier ones.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source dir is a no-op, so AARs without assets are fine.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                // Resolving through a string lets the two trees sit on different filesystems.
                // Files.walk visits a directory before its contents, so the parent dir exists
                // before each copy.
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(q);
                else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // In reverse order a child path sorts before its parent, so each directory is already
            // empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    static boolean upToDate(Path stamp, List<Path> inputs) throws IOException {
        // With no stamp, there has been no successful run, so everything is considered stale.
        if (!Files.exists(stamp)) return false;
        FileTime st = Files.getLastModifiedTime(stamp);
        for (Path in : inputs) {
            // Inputs that do not exist, such as an absent assets dir, are ignored.
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                for (Path p : (Iterable<Path>) s::iterator)
                    if (Files.getLastModifiedTime(p).compareTo(st) > 0) return false;
            }
        }
        return true;
    }
}
