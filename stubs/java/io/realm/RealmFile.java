/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * The on-disk form of one realm: its schema version and, per table, the field names and kinds,
 * the primary key and the rows, written with DataOutputStream.
 */
package io.realm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RealmFile {

    private static final int MAGIC = 0x524c4d31; // "RLM1"

    long schemaVersion;
    final Map<String, TableData> tables = new LinkedHashMap<>();

    static final class TableData {
        final String table;
        final String className;
        final String primaryKey;
        final List<String> fieldNames;
        final byte[] kinds;
        final List<Object[]> rows;

        TableData(String table, String className, String primaryKey, List<String> fieldNames, byte[] kinds,
                  List<Object[]> rows) {
            this.table = table;
            this.className = className;
            this.primaryKey = primaryKey;
            this.fieldNames = fieldNames;
            this.kinds = kinds;
            this.rows = rows;
        }

        /** The same rows laid out on the given fields; fields new here are null. */
        TableData project(List<String> names, byte[] newKinds, String key) {
            int[] from = new int[names.size()];
            for (int i = 0; i < from.length; i++) {
                from[i] = fieldNames.indexOf(names.get(i));
            }
            List<Object[]> out = new ArrayList<>(rows.size());
            for (Object[] row : rows) {
                Object[] values = new Object[from.length];
                for (int i = 0; i < from.length; i++) {
                    values[i] = from[i] < 0 ? null : ModelInfo.convert(row[from[i]], kinds[from[i]], newKinds[i]);
                }
                out.add(values);
            }
            return new TableData(table, className, key, names, newKinds, out);
        }
    }

    static RealmFile read(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // Unlike Realm, which opens its own file format, this reads only the layout that write
            // produces, so a file written by the Realm library fails this check and getInstance
            // gets an IOException.
            if (in.readInt() != MAGIC) {
                throw new IOException("Not a Realm file of this build: " + file);
            }
            RealmFile data = new RealmFile();
            data.schemaVersion = in.readLong();
            int tableCount = in.readInt();
            for (int t = 0; t < tableCount; t++) {
                String table = in.readUTF();
                String className = in.readUTF();
                String key = in.readUTF();
                int fieldCount = in.readInt();
                List<String> names = new ArrayList<>(fieldCount);
                byte[] kinds = new byte[fieldCount];
                for (int f = 0; f < fieldCount; f++) {
                    names.add(in.readUTF());
                    kinds[f] = in.readByte();
                }
                int rowCount = in.readInt();
                List<Object[]> rows = new ArrayList<>(rowCount);
                for (int r = 0; r < rowCount; r++) {
                    Object[] row = new Object[fieldCount];
                    for (int f = 0; f < fieldCount; f++) {
                        row[f] = readValue(in, kinds[f]);
                    }
                    rows.add(row);
                }
                data.tables.put(table, new TableData(table, className, key.isEmpty() ? null : key, names, kinds, rows));
            }
            return data;
        }
    }

    /** Writes beside the file and renames, so a failed write leaves the last good file. */
    void write(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create " + dir);
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeInt(MAGIC);
            out.writeLong(schemaVersion);
            out.writeInt(tables.size());
            for (TableData t : tables.values()) {
                out.writeUTF(t.table);
                out.writeUTF(t.className);
                out.writeUTF(t.primaryKey == null ? "" : t.primaryKey);
                out.writeInt(t.fieldNames.size());
                for (int f = 0; f < t.fieldNames.size(); f++) {
                    out.writeUTF(t.fieldNames.get(f));
                    out.writeByte(t.kinds[f]);
                }
                out.writeInt(t.rows.size());
                for (Object[] row : t.rows) {
                    for (int f = 0; f < row.length; f++) {
                        writeValue(out, t.kinds[f], row[f]);
                    }
                }
            }
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("Could not replace " + file);
            }
        }
    }

    private static void writeValue(DataOutputStream out, byte kind, Object v) throws IOException {
        out.writeBoolean(v != null);
        if (v == null) return;
        // Only these seven value kinds have a case. Realm itself also stores links to other
        // objects and lists, but here any other kind ends in an IOException.
        switch (kind) {
            case ModelInfo.STRING: writeBytes(out, ((String) v).getBytes(StandardCharsets.UTF_8)); break;
            case ModelInfo.BOOLEAN: out.writeBoolean((Boolean) v); break;
            case ModelInfo.INTEGER: out.writeLong(((Number) v).longValue()); break;
            case ModelInfo.FLOAT: out.writeFloat(((Number) v).floatValue()); break;
            case ModelInfo.DOUBLE: out.writeDouble(((Number) v).doubleValue()); break;
            case ModelInfo.DATE: out.writeLong(((Date) v).getTime()); break;
            case ModelInfo.BINARY: writeBytes(out, (byte[]) v); break;
            default: throw new IOException("Unknown field kind " + kind);
        }
    }

    private static Object readValue(DataInputStream in, byte kind) throws IOException {
        if (!in.readBoolean()) return null;
        switch (kind) {
            case ModelInfo.STRING: return new String(readBytes(in), StandardCharsets.UTF_8);
            case ModelInfo.BOOLEAN: return in.readBoolean();
            case ModelInfo.INTEGER: return in.readLong();
            case ModelInfo.FLOAT: return in.readFloat();
            case ModelInfo.DOUBLE: return in.readDouble();
            case ModelInfo.DATE: return new Date(in.readLong());
            case ModelInfo.BINARY: return readBytes(in);
            default: throw new IOException("Unknown field kind " + kind);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }
}
