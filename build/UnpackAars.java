/*
 * Build tool that flattens the classes of Android library archives into one folder. main scans the
 * folder in args[0] for .aar files and picks each archive's classes.jar and any jar under libs/.
 * copyJar then streams every file entry of those jars into the folder in args[1], replacing files
 * of the same path.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Copies the classes of each AAR in a folder (its classes.jar and libs/*.jar, less META-INF) into a class folder. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        // A missing or unreadable input folder gives null, so nothing is copied.
        if (aars == null) return;
        Path out = Paths.get(args[1]);
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        copyJar(zip.getInputStream(e), out);
                    }
                }
            }
        }
    }

    static void copyJar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF")) continue;
            Path target = out.resolve(e.getName());
            Files.createDirectories(target.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry, so the
            // next getNextEntry moves on to the following file.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
