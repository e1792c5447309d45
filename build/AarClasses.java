import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * java AarClasses.java <dir-with-.aar-files> <class-output-dir>
 * Unzips classes.jar and libs/*.jar of every AAR found under dir into the class output dir
 * (Maven puts no AAR on a class path).
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path src = Paths.get(args[0]), out = Paths.get(args[1]);
        Files.createDirectories(out);
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(src)) {
            try (var s = Files.walk(src)) { s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add); }
        }
        for (Path aar : aars) {
            int n = 0;
            try (ZipFile zf = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zf.entries())) {
                    String name = e.getName();
                    if (!name.equals("classes.jar") && !(name.startsWith("libs/") && name.endsWith(".jar"))) continue;
                    try (ZipInputStream in = new ZipInputStream(zf.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            String cn = c.getName();
                            if (c.isDirectory() || cn.startsWith("META-INF/") || cn.endsWith("module-info.class")) continue;
                            Path t = out.resolve(cn).normalize();
                            // Drops any entry whose normalized target lands outside out, such as a
                            // name like ../x.class.
                            if (!t.startsWith(out)) continue;
                            Files.createDirectories(t.getParent());
                            // Copies only the current nested entry. Because of REPLACE_EXISTING, a
                            // later AAR in sorted order overwrites a file at the same path.
                            Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
                            n++;
                        }
                    }
                }
            }
            System.out.println("[aar] " + aar.getFileName() + ": " + n + " class files -> " + out);
        }
    }
}
