/*
 * Turns the project's .aar dependencies into class directories, rewritten resource trees, one
 * linked resource apk and generated R sources, all driven from main. Options land first in the
 * shared opt map, which p and every later step read. FRAMEWORK_ATTRS must be filled from the
 * framework dump before any rewrite call, because rewrite consults it. Archives are always handled
 * in file-name order, so every first-wins choice (class files, a package's R.txt, res folder keys)
 * follows that order. The aapt package command is built once and run twice, with pins found
 * between the runs; the work directory keeps merge records, the log and the command text.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven through exec-maven-plugin as "java AarPrep.java key=value ..." (JDK 11+ single-file launch,
 * nothing to compile first). Inputs: aarMain/aarTest, path lists of .aar files from maven-dependency-plugin:build-classpath.
 *  1. merges classes.jar and libs/*.jar of every main AAR into target/classes (test-only AARs into target/test-classes);
 *  2. copies the AARs' res/ trees, rewriting the few aapt2-only constructs Debian's aapt (v1) rejects;
 *  3. runs aapt once: the app's R.java, R.txt and the binary resource apk; then writes one R class per AAR package
 *     holding the symbols of that AAR's R.txt with the app's values (what the Android Gradle plugin does);
 *  4. writes com/android/tools/test_config.properties and robolectric-deps.properties into target/test-classes.
 */
public class AarPrep {
  /**
   * Filled once from the key=value arguments; every lookup reads it, so nothing may read it before
   * main's first loop.
   */
  static final Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    // Each argument is split at its first '=', so a value may contain '=' ("k=a=b" gives k ->
    // "a=b"); a repeated key keeps its last value.
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    Path classes = p("classes"), testClasses = p("testClasses"), work = p("work"), gen = p("gen");
    Path appRes = p("appRes"), manifest = p("manifest");
    String aapt = opt.getOrDefault("aapt", "aapt"), framework = opt.get("framework");
    long t0 = System.currentTimeMillis();

    deleteTree(p("cleanDir")); // the copied sources: a file newly left out goes too
    // Both lists arrive sorted by file name, which fixes which archive wins wherever two provide
    // the same thing.
    List<Path> mainAars = aars(opt.get("aarMain")), testAars = aars(opt.get("aarTest"));
    Files.createDirectories(work);
    // Separate record files keep the main and test merges from pruning each other's files.
    merge(mainAars, classes, work.resolve("merged-main.txt"));
    merge(testAars, testClasses, work.resolve("merged-test.txt"));
    long t1 = System.currentTimeMillis();

    // framework attrs aapt can link against: a styleable entry for a newer android: attr (android:lStar, API 31) is renamed
    Process dump = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    // The whole output is read before waitFor so aapt cannot block on a full pipe; every
    // android:attr/NAME found is recorded, and rewrite keeps an android: styleable entry only when
    // its name is here.
    Matcher am = Pattern.compile("android:attr/([A-Za-z0-9_]+)").matcher(new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    while (am.find()) FRAMEWORK_ATTRS.add(am.group(1));
    // An empty set would make rewrite rename every android: attr, so a dump yielding no attrs
    // counts as failure.
    if (dump.waitFor() != 0 || FRAMEWORK_ATTRS.isEmpty()) throw new RuntimeException("aapt dump resources " + framework + " failed");

    // AAR res trees -> work/res/<aar>/ (rewritten), alphabetical. aapt gives the first -S precedence (the app's res comes
    // first) and merges a declare-styleable over all -S trees; across these AARs only attrs and two styleables (SearchView,
    // Carousel) are defined twice, so their order does not matter here.
    deleteTree(work.resolve("res"));
    // Insertion order follows the sorted archives, and it is the order their -S trees join the
    // command.
    Map<String, Map<String, byte[]>> resByAar = new LinkedHashMap<>();
    // Shared by all archives: a macro defined in one values file can be used in any other, and a
    // later definition of a name replaces an earlier one.
    Map<String, String> macros = new HashMap<>();
    Map<String, byte[]> libSymbols = new LinkedHashMap<>(); // AAR package -> its R.txt
    for (Path a : mainAars) {
      Map<String, byte[]> res = new TreeMap<>();
      byte[] man = null, rtxt = null;
      try (ZipFile z = new ZipFile(a.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          if (e.isDirectory()) continue;
          if (e.getName().startsWith("res/")) res.put(e.getName().substring(4), z.getInputStream(e).readAllBytes());
          else if (e.getName().equals("AndroidManifest.xml")) man = z.getInputStream(e).readAllBytes();
          else if (e.getName().equals("R.txt")) rtxt = z.getInputStream(e).readAllBytes();
        }
      }
      String pkg = man == null ? null : manifestPackage(new String(man, StandardCharsets.UTF_8));
      // putIfAbsent keeps the first archive's R.txt when two share a package; an archive with no
      // manifest package or an empty R.txt gets no library R class.
      if (pkg != null && rtxt != null && rtxt.length > 0) libSymbols.putIfAbsent(pkg, rtxt);
      // An archive without resources still contributes its R.txt above but adds no -S tree.
      if (res.isEmpty()) continue;
      // The key names the folder under work/res; a clash gets '_' appended until unique, e.g. two
      // files named core-1.0.aar give core-1.0 and core-1.0_.
      String key = a.getFileName().toString().replaceAll("\\.aar$", "");
      while (resByAar.containsKey(key)) key += "_";
      resByAar.put(key, res);
      // Macros are gathered from every archive before any file is rewritten, since rewrite needs
      // the complete map.
      for (Map.Entry<String, byte[]> r : res.entrySet())
        if (r.getKey().startsWith("values")) collectMacros(new String(r.getValue(), StandardCharsets.UTF_8), macros);
    }
    // the app's res, plus the values of the project's own R.java files pinned (public.xml + ids.xml, made below)
    Path pinnedRes = work.resolve("app-res");
    // Rebuilt each run so pinned files from an earlier run never linger.
    deleteTree(pinnedRes);
    copyTree(appRes, pinnedRes);
    // The app tree is the first -S, so its resources win over an archive's of the same name.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-S", pinnedRes.toString()));
    int dropped = 0;
    for (Map.Entry<String, Map<String, byte[]>> e : resByAar.entrySet()) {
      Path out = work.resolve("res").resolve(e.getKey());
      for (Map.Entry<String, byte[]> r : e.getValue().entrySet()) {
        // The first path segment is the folder: "values-v31/values-v31.xml" gives "values-v31",
        // which tooNew drops; a file directly under res/ gets "" and is never dropped.
        String folder = r.getKey().contains("/") ? r.getKey().substring(0, r.getKey().indexOf('/')) : "";
        if (tooNew(folder)) { dropped++; continue; }
        Path t = out.resolve(r.getKey());
        Files.createDirectories(t.getParent());
        // Only XML is rewritten as text; images and other binaries are copied byte for byte.
        if (r.getKey().endsWith(".xml")) {
          String x = rewrite(new String(r.getValue(), StandardCharsets.UTF_8), macros);
          // aapt2 accepts a forward reference @id/x before @+id/x in the same layout; aapt1 does not
          if (folder.startsWith("layout")) x = x.replace("\"@id/", "\"@+id/");
          Files.writeString(t, x);
        } else Files.write(t, r.getValue());
      }
      cmd.add("-S"); cmd.add(out.toString());
    }
    // Cleared so the R source of a package no longer among the archives does not survive into the
    // build.
    deleteTree(gen);
    Files.createDirectories(gen);
    Path apk = work.resolve("resources.ap_");
    List<String[]> pins = new ArrayList<>();
    // pinnedR is a comma-separated list of R.java paths; blank entries are skipped, and with none
    // both pin files below hold empty resource lists.
    for (String r : opt.getOrDefault("pinnedR", "").split(",")) if (!r.isBlank()) pins.addAll(readPins(Paths.get(r)));
    Files.createDirectories(pinnedRes.resolve("values"));
    StringBuilder ids = new StringBuilder("<resources>\n");
    // Only ids are declared here, so every pinned id exists in the first run and can then be
    // fixed; other pinned types count only if some resource defines them.
    for (String[] pin : pins) if (pin[0].equals("id")) ids.append("  <item type=\"id\" name=\"").append(pin[1]).append("\"/>\n");
    // Written before the first run so that run already defines the pinned ids.
    Files.writeString(pinnedRes.resolve("values/pinned_ids.xml"), ids + "</resources>\n");
    // the project ships its own R class for the app package (ids pinned by pinned_public.xml): aapt's goes aside
    Path appRDir = work.resolve("app-r");
    Files.createDirectories(appRDir); // aapt -J does not create it
    // --output-text-symbols puts R.txt into work, where it is read after the second run.
    cmd.addAll(List.of("-I", framework, "-J", appRDir.toString(), "--output-text-symbols", work.toString(), "-F", apk.toString()));
    // One argument per continued line, ready for a shell; runAapt's failure message points here.
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
    // first pass: which pinned resources exist; second pass: aapt with those pinned to their given values
    runAapt(cmd, work);
    // R's field names have '_' where a resource name (a style's) has '.': take the names from the built table
    Map<String, String> defined = new HashMap<>();
    Process names = new ProcessBuilder(aapt, "dump", "resources", apk.toString()).redirectErrorStream(true).start();
    // A line like "spec resource 0x... pkg:style/Theme.App:" yields key "style Theme_App" mapped
    // to "Theme.App", matching the underscored names read from R.java.
    Matcher nm = Pattern.compile("spec resource 0x[0-9a-f]+ [^:]+:(\\w+)/(\\S+):").matcher(new String(names.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    while (nm.find()) defined.put(nm.group(1) + " " + nm.group(2).replace('.', '_'), nm.group(2));
    names.waitFor();
    StringBuilder pub = new StringBuilder("<resources>\n");
    // Only pins whose resource the first run built become public entries; a pin for a name no
    // resource defines is left out.
    for (String[] pin : pins) if (defined.containsKey(pin[0] + " " + pin[1]))
      pub.append("  <public type=\"").append(pin[0]).append("\" name=\"").append(defined.get(pin[0] + " " + pin[1])).append("\" id=\"").append(pin[2]).append("\"/>\n");
    Files.writeString(pinnedRes.resolve("values/pinned_public.xml"), pub + "</resources>\n");
    // Same command, now with pinned_public.xml in the app tree, so pinned resources get the ids
    // the project's R.java holds.
    runAapt(cmd, work);

    String appPkg = manifestPackage(Files.readString(manifest));
    // The second run's R.txt, with the final id of every linked resource.
    String appSymbols = Files.readString(work.resolve("R.txt"));
    Map<String, String> values = readSymbols(appSymbols.lines().toList());
    int missing = 0;
    // The app package is skipped because the project supplies that R class; each other package
    // gets only its own R.txt symbols.
    for (Map.Entry<String, byte[]> e : libSymbols.entrySet())
      if (!e.getKey().equals(appPkg)) missing += writeLibraryR(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8), values, gen);
    // the project's other R packages (one module here) hold every symbol of the app's R.txt
    for (String pkg : opt.getOrDefault("extraR", "").split(",")) if (!pkg.isBlank()) writeLibraryR(pkg, appSymbols, values, gen);
    long t2 = System.currentTimeMillis();

    // Robolectric (binary resources mode) reads these from the test class path
    Path tc = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(tc.getParent());
    // Absolute paths, so the properties hold from whatever directory the tests run in.
    Files.writeString(tc, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_custom_package=" + appPkg + "\n");
    // android-all from the local Maven repo: Robolectric then downloads nothing
    Files.writeString(testClasses.resolve("robolectric-deps.properties"),
        opt.get("androidAllKey").replace(":", "\\:") + "=" + opt.get("androidAll") + "\n");
    System.out.printf("[AarPrep] %d main + %d test AARs: classes merged in %d ms; aapt over %d AAR res trees (%d too-new files dropped)"
        + " + %d library R classes in %d ms (%d R.txt symbols absent from the app's R.txt, written as 0)%n",
        mainAars.size(), testAars.size(), t1 - t0, resByAar.size(), dropped, libSymbols.size(), t2 - t1, missing);
  }

  /**
   * Runs the prepared package command, draining its merged output before waiting so a full pipe
   * cannot stall it.
   */
  static void runAapt(List<String> cmd, Path work) throws Exception {
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String log = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    // Overwritten on every run, so after a good build only the second run's log remains.
    Files.writeString(work.resolve("aapt.log"), log);
    if (rc != 0) { System.err.println(log); throw new RuntimeException("aapt failed rc=" + rc + " (command in " + work.resolve("aapt-command.txt") + ")"); }
  }

  /** {type, name, value} of every "public static int name = value;" in the nested classes of a hand-written R.java. */
  static List<String[]> readPins(Path rJava) throws IOException {
    List<String[]> pins = new ArrayList<>();
    String type = null;
    // The alternation tracks the nested class as it scans, so each field takes the type of the
    // last "class X {" before it; int[] fields never match, as "int" must be followed by a space.
    Matcher m = Pattern.compile("class (\\w+) \\{|public static (?:final )?int (\\w+) = (0x[0-9a-fA-F]+|\\d+);").matcher(Files.readString(rJava));
    while (m.find()) {
      if (m.group(1) != null) { type = m.group(1); continue; }
      String v = m.group(3);
      // Decimal values become eight hex digits, e.g. 255 gives 0x000000ff, so every pin has one
      // form.
      pins.add(new String[] {type, m.group(2), v.startsWith("0x") ? v : String.format("0x%08x", Long.parseLong(v))});
    }
    return pins;
  }

  /**
   * Files.walk yields each directory before its contents, so targets are created before files land
   * in them; existing files are replaced and a missing source copies nothing.
   */
  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.exists(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path x : s.collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(x).toString());
        if (Files.isDirectory(x)) Files.createDirectories(t); else Files.copy(x, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Reads a required option as a path; a missing key fails at once, naming it.
   */
  static Path p(String k) { String v = opt.get(k); if (v == null) throw new IllegalArgumentException("missing " + k + "=..."); return Paths.get(v); }

  /** A path list (dependency:build-classpath output) of .aar files in the local repository. */
  static List<Path> aars(String pathList) {
    // A missing or blank list gives no archives, so merge then only prunes what the previous run
    // recorded.
    if (pathList == null || pathList.isBlank()) return List.of();
    // Entries not ending in .aar are ignored; sorting on the file name alone, not the full path,
    // sets the first-wins order used throughout.
    return Arrays.stream(pathList.split(File.pathSeparator)).filter(x -> x.endsWith(".aar")).map(Paths::get)
        .sorted(Comparator.comparing(x -> x.getFileName().toString())).collect(Collectors.toList());
  }

  /** Merges the AARs' classes into a class directory; files merged last time from an AAR no longer present are deleted. */
  static void merge(List<Path> aars, Path into, Path record) throws IOException {
    // Every entry name seen this run, copied or skipped, so unchanged files are not taken for
    // stale ones.
    Set<String> now = new TreeSet<>();
    for (Path a : aars) mergeJars(a, into, now);
    // An old name absent now came from an archive since removed, or an entry since dropped from
    // one, and its file is deleted.
    if (Files.exists(record)) for (String old : Files.readAllLines(record)) if (!now.contains(old)) Files.deleteIfExists(into.resolve(old));
    Files.write(record, now);
  }

  /** classes.jar and libs/*.jar of an AAR, extracted into a class directory (skipped when already newer). */
  static void mergeJars(Path aar, Path into, Set<String> names) throws IOException {
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        // Only the embedded jars are opened; res/ and the other entries are main's concern.
        if (!(n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) continue;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(z.getInputStream(e)))) {
          for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
            String cn = c.getName();
            // Per-jar manifests, module descriptors and signature files are left out, since
            // several jars would overwrite each other's.
            if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.endsWith("module-info.class")
                || cn.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            // Normalising and then checking the prefix skips any entry whose name would land
            // outside the target, e.g. one starting with "../".
            Path t = into.resolve(cn).normalize();
            if (!t.startsWith(into)) continue;
            // Recorded even when the copy below is skipped, so merge does not delete it.
            names.add(cn);
            // Copies only when the archive is newer; a fresh copy normally takes the current time,
            // so a later archive in the same run carrying the same entry skips it and the first
            // archive by name wins.
            if (Files.exists(t) && Files.getLastModifiedTime(t).toMillis() >= Files.getLastModifiedTime(aar).toMillis()) continue;
            Files.createDirectories(t.getParent());
            Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }

  /**
   * Takes the first package="..." anywhere in the manifest text, or null when there is none.
   */
  static String manifestPackage(String manifest) {
    Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
    return x.find() ? x.group(1) : null;
  }

  // ---------------------------------------------------------------- aapt2-only constructs -> aapt1
  static final Set<String> FRAMEWORK_ATTRS = new HashSet<>();
  /**
   * Every value format, given to the local attrs rewrite creates so any value type fits them.
   */
  static final String ANY_FORMAT = "reference|string|color|dimension|boolean|integer|float|fraction";
  /**
   * Lazy and DOTALL, so a body may span lines and each match ends at its own closing tag.
   */
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  /**
   * Matches both <id name="x"/> and <id name="x"></id>.
   */
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  /**
   * Accepts plain and parent-relative fractions, e.g. 30% and 50%p.
   */
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
  /**
   * Group 1 runs up to the name's opening quote, so a replacement swaps only the name.
   */
  static final Pattern ANDROID_ATTR_REF = Pattern.compile("(<attr\\b[^>]*?name=\")android:([A-Za-z0-9_]+)\"");
  /**
   * The alternatives cover format before or after an android: name; either groups 1 and 2 or group
   * 3 are set, never both.
   */
  static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile(
      "(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*?name=\"android:[^\"]+\"[^>]*>)|(<attr\\b[^>]*?name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"");
  /**
   * Counts only a -vN ending the folder or followed by '-', e.g. values-v31 and values-night-v31.
   */
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(?:-|$)");
  /** The API level of the framework-res aapt links against (Debian's). */
  static final int MAX_API = 29;

  static void collectMacros(String values, Map<String, String> macros) {
    Matcher m = MACRO.matcher(values);
    while (m.find()) macros.put(m.group(1), m.group(2).trim());
  }

  /** Folders qualified for an API level above the framework-res aapt links against (Debian's: 29) are dropped. */
  static boolean tooNew(String folder) {
    // "drawable-v21" gives 21 and is kept, "values-v31" gives 31 and is dropped; a folder without
    // the qualifier is always kept.
    Matcher m = API_QUALIFIER.matcher(folder);
    return m.find() && Integer.parseInt(m.group(1)) > MAX_API;
  }

  /**
   * The android: rename runs before the format strip, so a renamed attr keeps the format just
   * added. E.g. name="android:lStar" absent from the dump becomes name="android_lStar" with every
   * format, while a name in the dump stays unchanged.
   */
  static String rewrite(String s, Map<String, String> macros) {
    // <macro name="m">value</macro> (AGP 7+): aapt1 has no macros, so inline every @macro/m
    s = MACRO.matcher(s).replaceAll("");
    // Each pass resolves one level, so a macro whose body names another expands while the chain is
    // at most five deep.
    for (int i = 0; i < 5 && s.contains("@macro/"); i++)
      s = MACRO_REF.matcher(s).replaceAll(mr -> {
        String v = macros.get(mr.group(1));
        // An undefined macro stops the build.
        if (v == null) throw new IllegalStateException("unknown macro " + mr.group(1));
        // Quoted so a '$' or '\' in a macro value is inserted literally.
        return Matcher.quoteReplacement(v);
      });
    // <id name="x"/> is aapt2 shorthand for <item type="id" name="x"/>
    s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
    // <dimen>30%</dimen>: aapt1 wants the fraction format spelled out
    s = FRACTION_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    // <attr name="android:lStar"/> in a styleable, unknown to API-29 framework-res: a local attr android_lStar keeps the
    // R.styleable.X_android_lStar field the library's code reads (it then simply has no value)
    s = ANDROID_ATTR_REF.matcher(s).replaceAll(mr -> Matcher.quoteReplacement(FRAMEWORK_ATTRS.contains(mr.group(2)) ? mr.group()
        : mr.group(1) + "android_" + mr.group(2) + "\" format=\"" + ANY_FORMAT + "\""));
    // <attr format="dimension" name="android:translationX"/> in a styleable: aapt1 reads a format as a redefinition
    s = ANDROID_ATTR_FORMAT.matcher(s).replaceAll(mr -> Matcher.quoteReplacement(mr.group(1) != null ? mr.group(1) + mr.group(2) : mr.group(3)));
    // XML with none of these constructs comes back unchanged.
    return s;
  }

  // ---------------------------------------------------------------- R classes of the libraries
  /** "type name" -> value text, from R.txt lines "int attr foo 0x7f010001" / "int[] styleable Bar { 0x..., 0x... }". */
  static Map<String, String> readSymbols(List<String> lines) {
    Map<String, String> m = new HashMap<>();
    for (String line : lines) {
      // At most four fields, so an array keeps its spaces: "int[] styleable Bar { 0x1, 0x2 }"
      // gives key "styleable Bar" and value "{ 0x1, 0x2 }", pasted by writeLibraryR as the Java
      // initializer; shorter lines are ignored.
      String[] f = line.split(" ", 4);
      // A repeated type and name keeps the last line's value.
      if (f.length == 4) m.put(f[1] + " " + f[2], f[3]);
    }
    return m;
  }

  /**
   * Writes one nested class per type, alphabetical through the TreeMap, each field taking the
   * app's value for the same type and name; returns how many symbols the app lacked.
   */
  static int writeLibraryR(String pkg, String rtxt, Map<String, String> values, Path gen) throws IOException {
    Map<String, StringBuilder> byType = new TreeMap<>();
    Set<String> seen = new HashSet<>();
    int missing = 0;
    for (String line : rtxt.split("\n")) {
      String[] f = line.trim().split(" ", 4);
      // Only the first line for a given type and name counts, so a repeated symbol gives no
      // duplicate field.
      if (f.length != 4 || !seen.add(f[1] + " " + f[2])) continue;
      String v = values.get(f[1] + " " + f[2]);
      boolean array = f[0].equals("int[]");
      // A symbol the app lacks gets 0 or an empty array, so code reading it still compiles.
      if (v == null) { missing++; v = array ? "{ }" : "0"; }
      byType.computeIfAbsent(f[1], k -> new StringBuilder())
          .append("    public static final ").append(array ? "int[] " : "int ").append(f[2]).append(" = ").append(v).append(";\n");
    }
    StringBuilder src = new StringBuilder("/* generated by AarPrep from the AAR's R.txt and the app's R.txt */\npackage ")
        .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, StringBuilder> e : byType.entrySet())
      src.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey()).append("() {}\n")
          .append(e.getValue()).append("  }\n");
    src.append("}\n");
    // e.g. package com.example.lib goes to gen/com/example/lib/R.java.
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, src);
    return missing;
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    // Reverse order puts every child before its parent, so each directory is empty when deleted; a
    // missing directory is left alone.
    try (Stream<Path> s = Files.walk(d)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
