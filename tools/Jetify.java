/*
 * Copies the jar named by the first argument to the jar named by the second, one entry at a time.
 * Each .class entry goes through rewrite, which swaps the android.support name prefixes in MAP for
 * their androidx names inside the constant pool's UTF8 strings. All other entries are copied byte
 * for byte.
 */
import java.io.*;
import java.util.zip.*;

/** java Jetify.java in.jar out.jar: rewrites android.support class names to androidx in every class's constant pool. */
public class Jetify {
  /**
   * Each string gets these replacements in this order. The RecyclerView pair must therefore stay
   * ahead of the general v7/widget pair: android/support/v7/widget/RecyclerView first becomes
   * androidx/recyclerview/widget/RecyclerView, and the later pair then no longer matches it.
   */
  static final String[][] MAP = {{"android/support/annotation/", "androidx/annotation/"},
    {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"}, {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
    {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"}, {"android/support/v4/content/FileProvider", "androidx/core/content/FileProvider"},
    {"android/support/v7/app/", "androidx/appcompat/app/"}, {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    {"android/support/v7/widget/", "androidx/appcompat/widget/"}};

  public static void main(String[] a) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        // Reads only up to the end of the current entry.
        byte[] b = in.readAllBytes();
        // The new entry carries just the name, so its size and CRC are worked out again for the
        // rewritten bytes.
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(e.getName().endsWith(".class") ? rewrite(b) : b);
        out.closeEntry();
      }
    }
  }

  static byte[] rewrite(byte[] b) throws IOException {   // constant-pool entries are referenced by index, so lengths may change
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bo);
    out.writeLong(in.readLong());                         // magic + version
    int n = in.readUnsignedShort(); out.writeShort(n);
    // Pool index 0 is never stored, so n entries are read as indices 1 to n-1.
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte(); out.writeByte(tag);
      switch (tag) {
        case 1: byte[] s = new byte[in.readUnsignedShort()]; in.readFully(s);
          // ISO-8859-1 maps each byte to one char and back, so non-ASCII bytes survive unchanged
          // while the ASCII prefixes still match.
          String v = new String(s, "ISO-8859-1");
          for (String[] m : MAP) v = v.replace(m[0], m[1]);
          byte[] r = v.getBytes("ISO-8859-1"); out.writeShort(r.length); out.write(r); break;
        // Long and Double each take two pool slots, hence the extra i++.
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        // MethodHandle holds a one-byte kind followed by a two-byte index.
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        default: out.writeShort(in.readUnsignedShort()); // 7 Class, 8 String, 16 MethodType, 19 Module, 20 Package
      }
    }
    // Everything after the pool, from access flags onward, is copied unchanged.
    in.transferTo(out); return bo.toByteArray();
  }
}
