// The build's prep step, run by Maven at generate-sources (see pom.xml):
//  1. mirrors the source folders into target/build-src as links, leaving out the paths that
//     pom.xml lists as staying out of the build;
//  2. resolves the closure of the AAR roots that pom.xml lists, the way Gradle does (highest
//     version wins, listed groups aligned, each POM's packaging decides aar or jar), fetches what
//     the local repository lacks through Maven itself, and unpacks the classes of every artifact
//     that Maven doesn't already put on the class path into target/classes (test-only ones into
//     target/test-classes); a stamp lets a warm build skip the work;
//  3. packages the app's and the AARs' resources with aapt into target/resources.ap_ and generates
//     R for every package that needs one, into target/build-src;
//  4. writes the test config that tells Robolectric where the manifest and resources are.
// Arguments are key=value pairs; see the exec-maven-plugin execution in pom.xml.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * All state is static and set up by main in order: paths and the Maven command first, then the POM
 * cache and the missing set during resolution. Every helper assumes main has already set base,
 * target and repo.
 */
public class Prep {
    static Path base, target, repo;
    static String mvn;
    /**
     * Parsed POMs keyed g:a:v. A POM that can't be read yet, because its file, its parent or an
     * imported BOM is absent, is never stored, so it is parsed again after the next fetch.
     */
    static final Map<String, Pom> poms = new HashMap<>();
    /**
     * The g:a:v:pom coordinates whose POM file was absent from the local repository. resolve
     * passes what remains after its final pass to fetch, and the TreeSet keeps that list sorted
     * and without duplicates.
     */
    static final Set<String> missing = new TreeSet<>();
    /** Kotlin multiplatform roots whose classes live in a platform artifact (Gradle module metadata). */
    static final Map<String, String> redirect = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        // --classpath is the only flag whose value comes as the next argument. Every other
        // argument is split at its first '=', so a value may itself contain '='.
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (args[i].equals("--classpath")) opt.put("classpath", args[++i]);
            else opt.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        base = Path.of(opt.get("basedir"));
        target = base.resolve("target");
        repo = Path.of(opt.get("repo"));
        mvn = opt.get("mvn");
        // Runs first on every build, since it wipes target/build-src, which also holds the R
        // classes that aapt writes later.
        sourceTree(words(opt.get("sources")), words(opt.get("excluded")));

        Set<String> align = new HashSet<>(words(opt.get("align")));
        // Each redirect word is group:artifact=group:artifact; wherever a root or dependency names
        // the first, the second is resolved instead.
        for (String r : words(opt.get("redirect"))) redirect.put(r.split("=")[0], r.split("=")[1]);
        // Resolved twice: once for the main roots, pruning what the main class path already holds,
        // and once for main plus test roots against the test class path.
        Map<String, String> main = resolve(words(opt.get("roots")), gas(opt.get("mainClasspath")), align);
        Map<String, String> all = resolve(concat(words(opt.get("roots")), words(opt.get("testRoots"))), gas(opt.get("classpath")), align);
        // What the test class path has needn't be unpacked for tests, but main code may still need it.
        all.keySet().removeAll(main.keySet());
        // After the removal and this put, a key carries main's version and counts as main if main
        // resolution reached it; otherwise it is test-only.
        all.putAll(main);
        List<String> stamp = new ArrayList<>();
        // One line per artifact, such as 'main org.example:lib:2.1'. all is sorted by
        // group:artifact, so the same closure always gives the same lines in the same order.
        for (var e : all.entrySet()) stamp.add((main.containsKey(e.getKey()) ? "main " : "test ") + e.getKey() + ":" + e.getValue());
        Path stampFile = target.resolve("prep/stamp.txt");
        Path packages = target.resolve("prep/packages.txt");
        // A warm build needs both files, because packages.txt is read below even when nothing is
        // unpacked. Any change of version, root or main/test split alters the stamp.
        boolean warm = Files.exists(stampFile) && Files.readAllLines(stampFile).equals(stamp) && Files.exists(packages);
        if (!warm) {
            // Fetching comes before unpacking because unpack reads each artifact file straight
            // from the local repository.
            fetchFiles(all);
            List<String> found = new ArrayList<>();
            // Sorting on 'not main' puts main entries first, since false orders before true, and
            // the stable sort keeps group:artifact order within each half. onceEnumAttrs keeps the
            // first enum declaration it sees, so main AARs and earlier-sorted groups win.
            for (var e : (Iterable<Map.Entry<String, String>>) all.entrySet().stream()
                    .sorted(Comparator.comparing((Map.Entry<String, String> x) -> !main.containsKey(x.getKey())))::iterator) {
                Path out = target.resolve(main.containsKey(e.getKey()) ? "classes" : "test-classes");
                String pkg = unpack(e.getKey(), e.getValue(), out);
                // Only main AARs feed aapt. A line reads 'package group_artifact', and the second
                // word names the res folder under target/prep/res.
                if (pkg != null && main.containsKey(e.getKey())) found.add(pkg + " " + e.getKey().replace(':', '_'));
            }
            Files.createDirectories(packages.getParent());
            Files.write(packages, found);
            // The stamp is written last, so a run that fails earlier leaves in place whatever made
            // this build cold, and the next build redoes the work.
            Files.write(stampFile, stamp);
        }
        // aapt runs on warm builds too, since sourceTree has already emptied build-src and the
        // generated R files with it.
        aapt(opt, Files.readAllLines(packages));
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=" + opt.get("package") + "\n");
    }

    /** The group:artifact of each local-repository entry of a class path. */
    static Set<String> gas(String classPath) {
        Set<String> gas = new HashSet<>();
        for (String entry : (classPath == null ? "" : classPath).split(File.pathSeparator)) {
            Path p = Path.of(entry);
            // At least four names below repo (group part, artifact, version, file) make a Maven
            // layout path. Entries outside repo, such as build output folders, add nothing.
            if (p.startsWith(repo) && repo.relativize(p).getNameCount() >= 4) gas.add(gaOfRepoPath(repo.relativize(p)));
        }
        return gas;
    }

    static List<String> words(String s) {
        if (s == null) return List.of();
        // Splits on any run of whitespace; trim and the filter drop the empty word that a blank or
        // padded string would give.
        return Arrays.stream(s.trim().split("\\s+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    // ---- 1. source tree ----

    static void sourceTree(List<String> sources, List<String> excluded) throws IOException {
        Path tree = target.resolve("build-src");
        // The tree is rebuilt from scratch each run, so a deleted or newly excluded source file
        // leaves no stale link behind.
        deleteTree(tree);
        List<PathMatcher> globs = new ArrayList<>();
        for (String e : excluded) if (!e.endsWith("/")) globs.add(FileSystems.getDefault().getPathMatcher("glob:" + e));
        for (String source : sources) {
            Path dir = base.resolve(source);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path rel = base.relativize(file);
                    String relText = rel.toString().replace(File.separatorChar, '/');
                    // relText uses '/' on every platform, so folder prefixes written with '/'
                    // match whatever the native separator is.
                    if (excluded.stream().anyMatch(e -> e.endsWith("/") && relText.startsWith(e))) continue;
                    if (globs.stream().anyMatch(g -> g.matches(rel))) continue;
                    // Links are placed relative to their own source folder, so all source folders
                    // merge into one package tree. A relative path present in two folders makes
                    // createSymbolicLink throw for the second one.
                    Path link = tree.resolve(dir.relativize(file).toString());
                    Files.createDirectories(link.getParent());
                    // The link points at the file itself rather than a copy, so edits to a source
                    // file are seen without rerunning this step.
                    Files.createSymbolicLink(link, file);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        // NOFOLLOW_LINKS makes a dangling link at dir count as existing, so it is removed too.
        if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> all = Files.walk(dir)) {
            // Reverse path order visits children before their parent, so each folder is empty when
            // it is deleted. walk doesn't follow links, so only the links go, never the files they
            // point at.
            for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    // ---- 2. AAR closure ----

    static class Dep {
        String g, a, v, type;
        Dep(String g, String a, String v, String type) { this.g = g; this.a = a; this.v = v; this.type = type; }
    }

    /**
     * The POM reduced to what resolution needs: props for ${} substitution, managed mapping
     * group:artifact to a dependencyManagement version, and deps holding the compile and runtime
     * dependencies.
     */
    static class Pom {
        String packaging = "jar";
        Map<String, String> props = new HashMap<>();
        Map<String, String> managed = new HashMap<>();
        List<Dep> deps = new ArrayList<>();
    }

    static String gaOfRepoPath(Path rel) {
        int n = rel.getNameCount();
        // The last three names are artifact, version and file, and everything before them is the
        // group: org/example/lib/2.1/lib-2.1.jar has n=5, so its first two names join into
        // org.example and the artifact is lib.
        String g = IntStream.range(0, n - 3).mapToObj(i -> rel.getName(i).toString()).collect(Collectors.joining("."));
        return g + ":" + rel.getName(n - 3);
    }

    static Path repoFile(String g, String a, String v, String ext) {
        return repo.resolve(g.replace('.', '/')).resolve(a).resolve(v).resolve(a + "-" + v + "." + ext);
    }

    /** Returns ga -> version for the closure of the roots, without what the class path already has. */
    static Map<String, String> resolve(List<String> roots, Set<String> onClassPath, Set<String> align) throws Exception {
        // Each round resolves with the POMs on hand. A missing POM cuts off its subtree, so a
        // round can reveal new missing parents, BOMs or dependencies, and the fetch at its end
        // lets the next round go deeper.
        for (int round = 0; ; round++) {
            missing.clear();
            Map<String, String> best = new TreeMap<>();
            List<String> rootKeys = new ArrayList<>();
            for (String r : roots) {
                String[] p = r.split(":");
                String ga = redirect.getOrDefault(p[0] + ":" + p[1], p[0] + ":" + p[1]);
                rootKeys.add(ga);
                // Among repeated roots of one group:artifact, the highest version is the starting
                // choice.
                if (!best.containsKey(ga) || compare(p[2], best.get(ga)) > 0) best.put(ga, p[2]);
            }
            Map<String, String> reached;
            boolean changed;
            // The walk repeats until no version changes. A dependency visited before a raise was
            // read from the older version's POM, so the whole closure is walked again with the new
            // choices.
            do {
                changed = false;
                reached = new TreeMap<>();
                Deque<String> queue = new ArrayDeque<>(rootKeys);
                while (!queue.isEmpty()) {
                    String ga = queue.poll();
                    if (reached.containsKey(ga)) continue;
                    // The version recorded is the one chosen at first visit; a later raise sets
                    // changed and is picked up by the next pass.
                    reached.put(ga, best.get(ga));
                    String[] p = ga.split(":");
                    Pom pom = pom(p[0], p[1], best.get(ga));
                    if (pom == null) continue;
                    for (Dep d : pom.deps) {
                        String dga = redirect.getOrDefault(d.g + ":" + d.a, d.g + ":" + d.a);
                        // Dependencies that the class path already supplies are neither raised nor
                        // walked, so their own dependencies are left out too unless another path
                        // reaches them.
                        if (onClassPath.contains(dga)) continue;
                        if (!best.containsKey(dga) || compare(d.v, best.get(dga)) > 0) {
                            // Only a raise of an already known entry forces another pass; an entry
                            // seen for the first time is queued and walked in this pass anyway.
                            if (best.containsKey(dga)) changed = true;
                            best.put(dga, d.v);
                        }
                        queue.add(dga);
                    }
                }
                // Every reached artifact whose group equals an align entry exactly is set to that
                // group's highest reached version, e.g. 1.2 and 1.5 both become 1.5. The ':'
                // suffix stops 'a.b' from matching 'a.bc'.
                for (String group : align) {
                    String max = null;
                    for (String ga : reached.keySet())
                        if (ga.startsWith(group + ":") && (max == null || compare(best.get(ga), max) > 0)) max = best.get(ga);
                    for (String ga : reached.keySet())
                        if (ga.startsWith(group + ":") && !best.get(ga).equals(max)) { best.put(ga, max); changed = true; }
                }
            } while (changed);
            // Only the POMs of the versions chosen are fetched, not those of versions passed over.
            missing.clear();
            // Asking for each chosen POM records just those still absent, or the first absent
            // parent or BOM in its chain.
            for (var e : reached.entrySet()) pom(e.getKey().split(":")[0], e.getKey().split(":")[1], e.getValue());
            if (missing.isEmpty()) return reached;
            // The bound caps how many fetch-and-retry rounds a long chain of parents or BOMs may
            // take before the build gives up.
            if (round > 40) throw new IllegalStateException("can't resolve " + missing);
            // Missing entries read g:a:v:pom, the form fetch expects, so Maven downloads only the
            // POMs.
            fetch(new ArrayList<>(missing));
        }
    }

    static Pom pom(String g, String a, String v) throws Exception {
        String key = g + ":" + a + ":" + v;
        if (poms.containsKey(key)) return poms.get(key);
        Path file = repoFile(g, a, v, "pom");
        // An absent file is recorded for fetching, and null is returned without caching, so the
        // same key is read again after a fetch.
        if (!Files.exists(file)) { missing.add(key + ":pom"); return null; }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        Pom pom = new Pom();
        Element parent = child(root, "parent");
        if (parent != null) {
            Pom up = pom(text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version"));
            // A missing parent leaves this POM's properties and managed versions incomplete;
            // returning null again skips caching.
            if (up == null) return null;
            pom.props.putAll(up.props);
            pom.managed.putAll(up.managed);
        }
        Element props = child(root, "properties");
        // Declared properties are put after the inherited ones, so they override the parent's.
        if (props != null) for (Element p : children(props, null)) pom.props.put(p.getTagName(), p.getTextContent().trim());
        // Built-in properties are set after the declared ones, so they overwrite a declared
        // property of the same name.
        pom.props.put("project.groupId", g);
        pom.props.put("project.version", v);
        pom.props.put("pom.version", v);
        pom.props.put("version", v);
        if (parent != null) {
            pom.props.put("project.parent.version", text(parent, "version"));
            pom.props.put("parent.version", text(parent, "version"));
        }
        if (text(root, "packaging") != null) pom.packaging = text(root, "packaging");
        Element dm = child(root, "dependencyManagement");
        if (dm != null && child(dm, "dependencies") != null) {
            for (Element d : children(child(dm, "dependencies"), "dependency")) {
                String dg = subst(pom, text(d, "groupId")), da = subst(pom, text(d, "artifactId")), dv = subst(pom, text(d, "version"));
                // An imported BOM only adds versions not yet managed, so entries from the parent
                // or from earlier in this section are kept; a later non-import entry still
                // overrides through put.
                if ("import".equals(text(d, "scope"))) {
                    Pom bom = pom(dg, da, version(dv));
                    if (bom == null) return null;
                    for (var e : bom.managed.entrySet()) pom.managed.putIfAbsent(e.getKey(), e.getValue());
                } else if (dv != null) pom.managed.put(dg + ":" + da, version(dv));
            }
        }
        Element deps = child(root, "dependencies");
        if (deps != null) for (Element d : children(deps, "dependency")) {
            String scope = text(d, "scope");
            // Only compile scope, runtime scope or no scope is followed; test, provided, system
            // and any other scope are left out.
            if (scope != null && !scope.equals("compile") && !scope.equals("runtime")) continue;
            // Optional dependencies and artifacts with a classifier aren't followed.
            if ("true".equals(text(d, "optional")) || text(d, "classifier") != null) continue;
            String dg = subst(pom, text(d, "groupId")), da = subst(pom, text(d, "artifactId"));
            // An explicit version is substituted and reduced to a plain version. Otherwise the
            // managed version of the substituted group:artifact is used, which is already plain.
            String dv = text(d, "version") != null ? version(subst(pom, text(d, "version"))) : pom.managed.get(dg + ":" + da);
            // With no version from either source the build stops rather than picking one.
            if (dv == null) throw new IllegalStateException("no version for " + dg + ":" + da + " in " + key);
            pom.deps.add(new Dep(dg, da, dv, text(d, "type")));
        }
        poms.put(key, pom);
        return pom;
    }

    static String version(String v) {
        if (v == null) return null;
        v = v.trim();
        // A range keeps its lower bound: [1.2,2.0) gives 1.2 and [1.0] gives 1.0. A plain version
        // is only trimmed.
        if (v.startsWith("[") || v.startsWith("(")) v = v.substring(1).split("[,\\])]")[0];
        return v;
    }

    static String subst(Pom pom, String s) {
        if (s == null) return null;
        // Replaces the leftmost ${name} one at a time, so a value that holds another reference is
        // expanded on the next pass; the bound of 10 stops self-referencing properties from
        // looping.
        for (int i = 0; i < 10 && s.contains("${"); i++) {
            int start = s.indexOf("${"), end = s.indexOf('}', start);
            String value = pom.props.get(s.substring(start + 2, end));
            // An unknown property stops substitution, leaving it and any later references in the
            // string as written.
            if (value == null) break;
            s = s.substring(0, start) + value + s.substring(end + 1);
        }
        return s;
    }

    static Element child(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) return (Element) n;
        return null;
    }

    static List<Element> children(Element e, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) list.add((Element) n);
        return list;
    }

    static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? null : c.getTextContent().trim();
    }

    /**
     * Splits at '.' and '-' and compares part by part: numbers numerically, any number above a
     * word, and words in String order. So 1.10 > 1.9 and 1.0-beta01 > 1.0-alpha01.
     */
    static int compare(String x, String y) {
        String[] a = x.split("[.\\-]"), b = y.split("[.\\-]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // When one side runs out, the longer version wins if its next part is a number and
            // loses if it is a qualifier: 1.0.1 > 1.0, but 1.0 > 1.0-rc01.
            if (i >= a.length) return b[i].matches("\\d+") ? -1 : 1;
            if (i >= b.length) return a[i].matches("\\d+") ? 1 : -1;
            boolean an = a[i].matches("\\d+"), bn = b[i].matches("\\d+");
            int c = an && bn ? Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i]))
                    : an ? 1 : bn ? -1 : a[i].compareTo(b[i]);
            if (c != 0) return c;
        }
        return 0;
    }

    static String extension(String ga, String v) throws Exception {
        String[] p = ga.split(":");
        Pom pom = pom(p[0], p[1], v);
        // Expects the POM to be present, as resolve ensures for every entry it returns. Packaging
        // pom means there is no artifact file, and any packaging other than aar, such as bundle,
        // counts as a jar.
        switch (pom.packaging) {
            case "aar": return "aar";
            case "pom": return null;
            default: return "jar";
        }
    }

    static void fetchFiles(Map<String, String> all) throws Exception {
        List<String> wanted = new ArrayList<>();
        for (var e : all.entrySet()) {
            String ext = extension(e.getKey(), e.getValue());
            String[] p = e.getKey().split(":");
            // Only artifacts whose file is absent are requested, so a fully stocked repository
            // needs no Maven run.
            if (ext != null && !Files.exists(repoFile(p[0], p[1], e.getValue(), ext))) wanted.add(e.getKey() + ":" + e.getValue() + ":" + ext);
        }
        if (!wanted.isEmpty()) fetch(wanted);
    }

    /** Fetches g:a:v:type artifacts into the local repository in one Maven run. */
    static void fetch(List<String> coords) throws Exception {
        StringBuilder items = new StringBuilder();
        for (String c : coords) {
            String[] p = c.split(":");
            // Each coordinate splits into group, artifact, version and type, the type being an
            // extension such as pom, jar or aar.
            items.append("<artifactItem><groupId>").append(p[0]).append("</groupId><artifactId>").append(p[1])
                    .append("</artifactId><version>").append(p[2]).append("</version><type>").append(p[3])
                    .append("</type></artifactItem>\n");
        }
        Path dir = target.resolve("prep/fetch");
        Files.createDirectories(dir);
        // A throwaway project whose only job is the dependency:copy goal. Resolving each item
        // makes Maven download it into the local repository; the copies it also makes are not read
        // here.
        Files.writeString(dir.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>prep</groupId>"
                + "<artifactId>fetch</artifactId><version>1</version><packaging>pom</packaging><build><plugins><plugin>"
                + "<groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>"
                + "<configuration><outputDirectory>${project.build.directory}/files</outputDirectory><artifactItems>\n" + items
                + "</artifactItems></configuration></plugin></plugins></build></project>\n");
        // -q and -B keep Maven quiet and non-interactive, inheritIO shows its output in the build
        // log, and maven.repo.local points it at the repository this step reads.
        Process p = new ProcessBuilder(mvn, "-q", "-B", "-f", dir.resolve("pom.xml").toString(),
                "-Dmaven.repo.local=" + repo, "dependency:copy").inheritIO().start();
        // A nonzero exit fails the build, naming the coordinates that were requested.
        if (p.waitFor() != 0) throw new IllegalStateException("Maven could not fetch " + coords);
    }

    /** Unpacks an artifact's classes into out; returns an AAR's package (its res copied for aapt). */
    static String unpack(String ga, String v, Path out) throws Exception {
        String ext = extension(ga, v);
        if (ext == null) return null;
        String[] p = ga.split(":");
        Path file = repoFile(p[0], p[1], v, ext);
        // Plain jars carry no resources or manifest package, so they never appear in packages.txt.
        if (ext.equals("jar")) { unzipClasses(Files.newInputStream(file), out); return null; }
        String pkg = null;
        Path res = target.resolve("prep/res/" + ga.replace(':', '_'));
        // Clearing the folder first drops resources left by an earlier unpack of the same
        // artifact.
        deleteTree(res);
        try (ZipFile zip = new ZipFile(file.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unzipClasses(zip.getInputStream(e), out);
                } else if (name.equals("AndroidManifest.xml")) {
                    String manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    // The package is read from the manifest's raw text, taking the first package
                    // attribute found.
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) pkg = m.group(1);
                } else if (name.startsWith("res/") && !e.isDirectory()) {
                    Path to = res.resolve(name.substring(4));
                    Files.createDirectories(to.getParent());
                    byte[] bytes = zip.getInputStream(e).readAllBytes();
                    // Every XML resource is rewritten for aapt v1. Values folders, qualified ones
                    // such as values-v21 included, also pass through the enum-attr check.
                    if (name.endsWith(".xml")) bytes = forAapt1(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    if (name.startsWith("res/values")) bytes = onceEnumAttrs(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(to, bytes);
                }
            }
        }
        // An AAR whose manifest has no package attribute gets its group id as package.
        if (pkg == null) pkg = p[0];
        return pkg;
    }

    /** Rewrites the aapt2 forms that Debian's aapt (v1, API 29 framework) rejects. */
    static String forAapt1(String xml) {
        // Three rewrites: a bare <id name="x"/> becomes <item type="id" name="x"/>, lStar attr
        // declarations are removed, and every android:lStar attribute is removed along with its
        // leading whitespace.
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                .replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
    }

    /** Enum and flag attrs declared by an AAR unpacked earlier (the androidx ones come before the support library's). */
    static final Set<String> enumAttrs = new HashSet<>();

    /** aapt v1 rejects a second declaration of an enum or flag attr: a later one becomes a reference to the first. */
    static String onceEnumAttrs(String xml) {
        // Matches each attr element that isn't self-closing, up to its first </attr>. Group 1 is
        // its name and group 2 its body, and DOTALL lets a body span lines.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*(?<!/)>((?:(?!</attr>).)*)</attr>", java.util.regex.Pattern.DOTALL).matcher(xml);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            // The set is consulted only for attrs with enum or flag children, so a plain attr
            // never reserves a name. A second <attr name="mode"> with enum children becomes <attr
            // name="mode"/>, which drops its format too.
            boolean again = m.group(2).matches("(?s).*<(enum|flag)\\b.*") && !enumAttrs.add(m.group(1));
            // quoteReplacement keeps any '$' or '\' in the XML from being read as a group
            // reference.
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(again ? "<attr name=\"" + m.group(1) + "\"/>" : m.group()));
        }
        return m.appendTail(out).toString();
    }

    static void unzipClasses(InputStream in, Path out) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                // Skips directories, jar manifests, module descriptors, multi-release copies and
                // signature files; only the remaining entries are merged into out.
                if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")
                        || name.startsWith("META-INF/versions/") || name.endsWith(".SF") || name.endsWith(".RSA")) continue;
                Path to = out.resolve(name);
                Files.createDirectories(to.getParent());
                // REPLACE_EXISTING lets a later artifact overwrite an entry of the same name from
                // an earlier one. Copying from the ZipInputStream reads only the current entry.
                Files.copy(zip, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---- 3. resources ----

    static void aapt(Map<String, String> opt, List<String> packages) throws Exception {
        Path gen = target.resolve("build-src");
        Files.createDirectories(gen);
        // -f overwrites resources.ap_, -m puts R.java into package folders under -J, and
        // --auto-add-overlay lets resources that exist only in later -S folders be added.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", opt.get("framework"), "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        // The app's res comes before every AAR res folder in the argument order.
        if (Files.isDirectory(base.resolve("src/main/res"))) { cmd.add("-S"); cmd.add(base.resolve("src/main/res").toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // The TreeSet merges pom.xml's rPackages with the AAR packages, so two AARs that share a
        // package give one entry.
        Set<String> extra = new TreeSet<>(words(opt.get("rPackages")));
        for (String line : packages) {
            String[] p = line.split(" ");
            Path res = target.resolve("prep/res/" + p[1]);
            // An AAR without res has no folder, so it gets no -S and no R of its own.
            if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); extra.add(p[0]); }
        }
        // The package option is removed so that it isn't also listed as an extra package.
        extra.remove(opt.get("package"));
        // Each extra package gets its own R with the same ids; the list is joined with ':'.
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }
}
