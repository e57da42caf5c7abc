// Part of the Realm Java stand-in (io.realm): the storage engine behind Realm, RealmQuery and
// DynamicRealm. Not a Realm Java class; Realm's native core does this work on a device.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One opened Realm file, shared by every Realm instance of its configuration. Objects are kept in
 * memory as instances of the model classes, one table per class; each committed write transaction
 * writes the whole store as JSON (schema version, per class its fields and rows, links as row
 * numbers) to the configured path. Opening a file of an older schema version runs the configured
 * RealmMigration on the untyped rows (DynamicRealm) before they become model objects.
 */
final class RealmStore {

    private static final String TAG = "RealmStore";

    private static final Map<String, RealmStore> OPEN_STORES = new HashMap<>();

    final RealmConfiguration configuration;
    private final File file;
    private final Map<String, Class<?>> classesByName = new LinkedHashMap<>();
    private final Map<Class<?>, List<RealmObject>> tables = new ConcurrentHashMap<>();
    /** Tables in the file whose class is not in the configuration; written back unchanged. */
    private final Map<String, RawTable> otherTables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<Runnable> undoLog = new ArrayList<>();
    private final Set<Class<?>> touchedClasses = new HashSet<>();
    private final List<WeakReference<RealmResults<?>>> liveResults = new CopyOnWriteArrayList<>();
    private volatile long modCount;
    private int openInstances;

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.file = new File(configuration.getPath());
        for (Class<?> modelClass : configuration.getModelClasses()) {
            classesByName.put(modelClass.getSimpleName(), modelClass);
            tables.put(modelClass, new CopyOnWriteArrayList<RealmObject>());
        }
    }

    /**
     * Opens the file of the configuration once (migrating it if needed) and counts one more user.
     */
    static RealmStore acquire(RealmConfiguration configuration) {
        synchronized (OPEN_STORES) {
            RealmStore store = OPEN_STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration);
                store.open();
                OPEN_STORES.put(configuration.getPath(), store);
            } else if (store.configuration.getSchemaVersion() != configuration.getSchemaVersion()
                    || !store.configuration.getModelClasses().equals(configuration.getModelClasses())) {
                // Only the schema version and the model classes are compared here, while Realm
                // Java compares the whole configuration of an already opened file and throws this
                // exception for any difference between the two.
                throw new IllegalArgumentException("Configurations cannot be different if used to open the same file. " + configuration.getPath());
            }
            store.openInstances++;
            return store;
        }
    }

    /**
     * One user less; the last one closes the store, so the next open reads the file again.
     */
    void release() {
        synchronized (OPEN_STORES) {
            openInstances--;
            if (openInstances <= 0) {
                OPEN_STORES.remove(configuration.getPath());
            }
        }
    }

    String getPath() {
        return file.getAbsolutePath();
    }

    long getModCount() {
        return modCount;
    }

    // ---------------------------------------------------------------- opening and migration

    private void open() {
        if (!file.exists()) {
            persist();
            return;
        }
        Map<String, RawTable> raw = new LinkedHashMap<>();
        long storedVersion;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            storedVersion = readJson(JsonParser.parseReader(reader).getAsJsonObject(), raw);
        } catch (IOException | RuntimeException e) {
            throw new RealmException("Could not read Realm file " + file, e);
        }
        long version = configuration.getSchemaVersion();
        boolean migrated = false;
        if (storedVersion > version) {
            throw new IllegalArgumentException("Provided schema version " + version + " is less than last set version " + storedVersion + ".");
        }
        if (storedVersion < version) {
            RealmMigration migration = configuration.getMigration();
            if (migration == null) {
                throw new RealmMigrationNeededException(getPath(), "Migration is required due to schema version change: " + storedVersion + " -> " + version);
            }
            Log.d(TAG, "migrating " + file.getName() + " from " + storedVersion + " to " + version);
            migration.migrate(new DynamicRealm(this, raw), storedVersion, version);
            migrated = true;
        }
        String differences = schemaDifferences(raw);
        if (!differences.isEmpty()) {
            throw new RealmMigrationNeededException(getPath(), "Migration is required due to the following errors:" + differences);
        }
        bind(raw);
        if (migrated) {
            persist();
        }
    }

    /** Lists every difference between the stored schema and the configured model classes. */
    private String schemaDifferences(Map<String, RawTable> raw) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Class<?>> entry : classesByName.entrySet()) {
            RawTable table = raw.get(entry.getKey());
            if (table == null) {
                out.append("\n- Class '").append(entry.getKey()).append("' has been added.");
                continue;
            }
            Map<String, FieldSpec> expected = ModelInfo.of(entry.getValue()).specs();
            for (FieldSpec spec : expected.values()) {
                FieldSpec stored = table.fields.get(spec.name);
                if (stored == null) {
                    out.append("\n- Property '").append(entry.getKey()).append('.').append(spec.name).append("' has been added.");
                } else if (!stored.sameAs(spec)) {
                    out.append("\n- Property '").append(entry.getKey()).append('.').append(spec.name)
                            .append("' changed from ").append(stored).append(" to ").append(spec).append('.');
                }
            }
            for (String name : table.fields.keySet()) {
                if (!expected.containsKey(name)) {
                    out.append("\n- Property '").append(entry.getKey()).append('.').append(name).append("' has been removed.");
                }
            }
        }
        return out.toString();
    }

    /** Turns the untyped rows into model objects (first all instances, then their fields). */
    private void bind(Map<String, RawTable> raw) {
        Map<DynamicRealmObject, RealmObject> made = new IdentityHashMap<>();
        for (RawTable table : raw.values()) {
            Class<?> modelClass = classesByName.get(table.name);
            if (modelClass == null) {
                otherTables.put(table.name, table);
                continue;
            }
            List<RealmObject> rows = new ArrayList<>();
            for (DynamicRealmObject row : table.rows) {
                RealmObject object = ModelInfo.of(modelClass).newInstance();
                object.realm$store = this;
                made.put(row, object);
                rows.add(object);
            }
            tables.get(modelClass).addAll(rows);
        }
        for (Map.Entry<DynamicRealmObject, RealmObject> entry : made.entrySet()) {
            ModelInfo info = ModelInfo.of(entry.getValue().getClass());
            for (FieldInfo field : info.fields) {
                field.set(entry.getValue(), fromRaw(field, entry.getKey().values.get(field.spec.name), made));
            }
        }
    }

    private static Object fromRaw(FieldInfo field, Object value, Map<DynamicRealmObject, RealmObject> made) {
        switch (field.spec.type) {
            case OBJECT:
                return value == null ? null : made.get(value);
            case LIST: {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        list.add(made.get(element));
                    }
                }
                return list;
            }
            default:
                if (field.spec.type.name().endsWith("_LIST")) {
                    RealmList<Object> list = new RealmList<>();
                    if (value != null) {
                        for (Object element : (List<?>) value) {
                            list.add(convert(element, field.elementType));
                        }
                    }
                    return list;
                }
                return convert(value, field.field.getType());
        }
    }

    /** Converts a stored plain value to the Java type of a field. */
    static Object convert(Object value, Class<?> type) {
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? Boolean.FALSE : convert(0L, type);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == short.class || type == Short.class) {
                return number.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == Date.class) {
                return new Date(number.longValue());
            }
        }
        return value;
    }

    // ---------------------------------------------------------------- transactions

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        writeLock.lock();
        undoLog.clear();
        touchedClasses.clear();
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void commitTransaction() {
        checkInTransaction();
        Set<Class<?>> touched = new HashSet<>(touchedClasses);
        try {
            modCount++;
            persist();
            undoLog.clear();
            touchedClasses.clear();
        } finally {
            writeLock.unlock();
        }
        notifyListeners(touched);
    }

    void cancelTransaction() {
        checkInTransaction();
        try {
            // Only two kinds of change are undone: objects that copyToStore added, and deletions.
            // Field values changed on objects already stored stay changed, including values that
            // an updating copyToStore wrote. Realm Java's cancelTransaction discards every change
            // made in the transaction.
            for (int i = undoLog.size() - 1; i >= 0; i--) {
                undoLog.get(i).run();
            }
            undoLog.clear();
            touchedClasses.clear();
            modCount++;
        } finally {
            writeLock.unlock();
        }
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---------------------------------------------------------------- reading

    /** A snapshot of the stored objects of a class. */
    @SuppressWarnings("unchecked")
    <E> List<E> rows(Class<E> modelClass) {
        List<RealmObject> table = tables.get(modelClass);
        if (table == null) {
            throw new IllegalArgumentException(modelClass.getSimpleName() + " is not part of the schema for this Realm.");
        }
        return new ArrayList<>((List<E>) (List<?>) table);
    }

    // ---------------------------------------------------------------- writing

    /**
     * Copies an unmanaged object graph into the store. A managed object of this store is returned
     * as it is. With a primary key, an existing object with the same key is updated (update true)
     * or refused (update false).
     */
    @SuppressWarnings("unchecked")
    <E> E copyToStore(E object, boolean update) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return (E) copy(object, update, new IdentityHashMap<Object, Object>());
    }

    private Object copy(Object source, boolean update, Map<Object, Object> done) {
        if (source == null) {
            return null;
        }
        RealmObject object = (RealmObject) source;
        if (object.realm$store == this && !object.realm$deleted) {
            return object;
        }
        Object known = done.get(source);
        if (known != null) {
            return known;
        }
        Class<?> modelClass = source.getClass();
        if (!tables.containsKey(modelClass)) {
            throw new IllegalArgumentException(modelClass.getSimpleName() + " is not part of the schema for this Realm.");
        }
        ModelInfo info = ModelInfo.of(modelClass);
        RealmObject target = null;
        if (info.primaryKey != null) {
            Object key = info.primaryKey.get(source);
            target = findByPrimaryKey(info, key);
            if (target != null && !update) {
                throw new RealmException("Primary key value already exists: " + key + " .(error code: 1)");
            }
        }
        boolean created = target == null;
        if (created) {
            target = info.newInstance();
        }
        done.put(source, target);
        for (FieldInfo field : info.fields) {
            Object value = field.get(source);
            if (field.spec.type == RealmFieldType.OBJECT) {
                value = copy(value, update, done);
            } else if (field.spec.type == RealmFieldType.LIST) {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (Collection<?>) value) {
                        list.add(copy(element, update, done));
                    }
                }
                value = list;
            } else if (field.spec.type.name().endsWith("_LIST")) {
                value = value == null ? new RealmList<>() : new RealmList<>(((Collection<?>) value).toArray());
            }
            field.set(target, value);
        }
        touchedClasses.add(modelClass);
        if (created) {
            final RealmObject added = target;
            final List<RealmObject> table = tables.get(modelClass);
            added.realm$store = this;
            table.add(added);
            modCount++;
            undoLog.add(new Runnable() {
                @Override
                public void run() {
                    table.remove(added);
                    added.realm$store = null;
                }
            });
        }
        return target;
    }

    private RealmObject findByPrimaryKey(ModelInfo info, Object key) {
        for (RealmObject candidate : tables.get(info.type)) {
            if (Objects.equals(info.primaryKey.get(candidate), key)) {
                return candidate;
            }
        }
        return null;
    }

    /** A detached deep copy of a managed object graph, up to maxDepth links deep. */
    @SuppressWarnings("unchecked")
    static <E> E detachedCopy(E object, int maxDepth) {
        return (E) detach(object, 0, maxDepth, new IdentityHashMap<Object, Object>());
    }

    private static Object detach(Object source, int depth, int maxDepth, Map<Object, Object> done) {
        if (source == null || depth > maxDepth) {
            return null;
        }
        Object known = done.get(source);
        if (known != null) {
            return known;
        }
        ModelInfo info = ModelInfo.of(source.getClass());
        RealmObject copy = info.newInstance();
        done.put(source, copy);
        for (FieldInfo field : info.fields) {
            Object value = field.get(source);
            if (field.spec.type == RealmFieldType.OBJECT) {
                value = detach(value, depth + 1, maxDepth, done);
            } else if (field.spec.type == RealmFieldType.LIST) {
                RealmList<Object> list = new RealmList<>();
                if (value != null && depth < maxDepth) {
                    for (Object element : (Collection<?>) value) {
                        list.add(detach(element, depth + 1, maxDepth, done));
                    }
                }
                value = list;
            } else if (value instanceof Collection) {
                value = new RealmList<>(((Collection<?>) value).toArray());
            }
            field.set(copy, value);
        }
        return copy;
    }

    /**
     * Deletes objects: they leave their tables, links to them become null and lists drop them.
     */
    void delete(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        final Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Set<Class<?>> classes = new HashSet<>();
        for (RealmObject object : objects) {
            if (object.realm$store != this || object.realm$deleted) {
                continue;
            }
            gone.add(object);
            classes.add(object.getClass());
        }
        if (gone.isEmpty()) {
            return;
        }
        for (Class<?> modelClass : classes) {
            final List<RealmObject> table = tables.get(modelClass);
            final List<RealmObject> removed = new ArrayList<>();
            List<RealmObject> kept = new ArrayList<>();
            for (RealmObject object : table) {
                (gone.contains(object) ? removed : kept).add(object);
            }
            // One replacement of the whole table instead of one copy per removed row.
            replaceRows(table, kept);
            for (RealmObject object : removed) {
                object.realm$deleted = true;
            }
            undoLog.add(new Runnable() {
                @Override
                public void run() {
                    for (RealmObject object : removed) {
                        object.realm$deleted = false;
                    }
                    table.addAll(removed);
                }
            });
            touchedClasses.add(modelClass);
        }
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            ModelInfo info = ModelInfo.of(entry.getKey());
            for (FieldInfo field : info.fields) {
                if (field.elementType == null || !classes.contains(field.elementType)) {
                    continue;
                }
                for (RealmObject holder : entry.getValue()) {
                    Object value = field.get(holder);
                    if (field.spec.type == RealmFieldType.OBJECT && value != null && gone.contains(value)) {
                        field.set(holder, null);
                    } else if (field.spec.type == RealmFieldType.LIST && value != null) {
                        Iterator<?> it = ((List<?>) value).iterator();
                        while (it.hasNext()) {
                            if (gone.contains(it.next())) {
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
        modCount++;
    }

    private static void replaceRows(List<RealmObject> table, List<RealmObject> kept) {
        // removeIf on a CopyOnWriteArrayList copies the array once.
        final Set<Object> keep = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        keep.addAll(kept);
        table.removeIf(object -> !keep.contains(object));
    }

    /** Deletes every object of a class. */
    void deleteAll(Class<?> modelClass) {
        rows(modelClass);
        delete(new ArrayList<>(tables.get(modelClass)));
    }

    // ---------------------------------------------------------------- change listeners

    /** Registers results of a Looper thread, which follow commits when told by the store. */
    void watch(RealmResults<?> results) {
        liveResults.add(new WeakReference<RealmResults<?>>(results));
    }

    /**
     * After a commit, every watched result set of a written class (all of them when the
     * transaction only changed fields of managed objects, which the stand-in cannot see) follows
     * the commit on the thread that made it: at once for the committing thread's own results,
     * otherwise when next read or, for results with listeners, in a change posted to that thread,
     * which then calls the listeners.
     */
    private void notifyListeners(Set<Class<?>> touched) {
        for (WeakReference<RealmResults<?>> ref : liveResults) {
            final RealmResults<?> results = ref.get();
            if (results == null) {
                liveResults.remove(ref);
                continue;
            }
            if (!touched.isEmpty() && !touched.contains(results.getElementClass())) {
                continue;
            }
            if (results.getLooper() == Looper.myLooper()) {
                results.refresh();
            } else {
                results.markStale();
            }
            if (results.hasListeners()) {
                new Handler(results.getLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        results.refreshIfStale();
                        results.notifyListeners();
                    }
                });
            }
        }
    }

    // ---------------------------------------------------------------- persistence

    /** Writes the whole store to its file (through a temporary file). */
    private void persist() {
        Map<String, RawTable> raw = toRaw();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new RealmException("Could not create directory " + parent);
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            writeJson(new JsonWriter(out), configuration.getSchemaVersion(), raw);
        } catch (IOException e) {
            throw new RealmException("Could not write Realm file " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new RealmException("Could not replace Realm file " + file);
        }
    }

    /** The untyped form of the stored objects, one table per class. */
    private Map<String, RawTable> toRaw() {
        Map<String, RawTable> raw = new LinkedHashMap<>();
        Map<Object, DynamicRealmObject> rows = new IdentityHashMap<>();
        for (Map.Entry<String, Class<?>> entry : classesByName.entrySet()) {
            RawTable table = new RawTable(entry.getKey(), ModelInfo.of(entry.getValue()).specs());
            raw.put(entry.getKey(), table);
            for (RealmObject object : tables.get(entry.getValue())) {
                DynamicRealmObject row = new DynamicRealmObject(table);
                table.rows.add(row);
                rows.put(object, row);
            }
        }
        List<Object> pending = new ArrayList<>(rows.keySet());
        for (int i = 0; i < pending.size(); i++) {
            Object object = pending.get(i);
            DynamicRealmObject row = rows.get(object);
            for (FieldInfo field : ModelInfo.of(object.getClass()).fields) {
                Object value = field.get(object);
                if (field.spec.type == RealmFieldType.OBJECT) {
                    value = value == null ? null : rawRow(value, raw, rows, pending);
                } else if (field.spec.type == RealmFieldType.LIST) {
                    List<Object> list = new ArrayList<>();
                    if (value != null) {
                        for (Object element : (Collection<?>) value) {
                            list.add(rawRow(element, raw, rows, pending));
                        }
                    }
                    value = list;
                } else if (value instanceof Collection) {
                    value = new ArrayList<>((Collection<?>) value);
                } else if (value instanceof Number && field.spec.type == RealmFieldType.INTEGER) {
                    value = ((Number) value).longValue();
                }
                row.values.put(field.spec.name, value);
            }
        }
        for (RawTable table : otherTables.values()) {
            raw.put(table.name, table);
        }
        return raw;
    }

    /** Row of a linked object; an object set on a managed field without copyToRealm joins its table. */
    private DynamicRealmObject rawRow(Object object, Map<String, RawTable> raw, Map<Object, DynamicRealmObject> rows, List<Object> pending) {
        DynamicRealmObject row = rows.get(object);
        if (row == null) {
            // Realm Java copies an unmanaged object into the Realm as soon as it is set on a field
            // of a managed object. Here the unmanaged instance itself becomes managed, and only
            // when a persist writes the file. There is no primary key lookup and no entry in the
            // undo log.
            RealmObject adopted = (RealmObject) object;
            adopted.realm$store = this;
            tables.get(object.getClass()).add(adopted);
            RawTable table = raw.get(object.getClass().getSimpleName());
            row = new DynamicRealmObject(table);
            table.rows.add(row);
            rows.put(object, row);
            pending.add(object);
        }
        return row;
    }

    private static void writeJson(JsonWriter json, long version, Map<String, RawTable> raw) throws IOException {
        Map<DynamicRealmObject, Integer> index = new IdentityHashMap<>();
        for (RawTable table : raw.values()) {
            for (int i = 0; i < table.rows.size(); i++) {
                index.put(table.rows.get(i), i);
            }
        }
        json.beginObject();
        json.name("schemaVersion").value(version);
        json.name("tables").beginArray();
        for (RawTable table : raw.values()) {
            json.beginObject();
            json.name("name").value(table.name);
            json.name("fields").beginArray();
            for (FieldSpec spec : table.fields.values()) {
                json.beginObject();
                json.name("name").value(spec.name);
                json.name("type").value(spec.type.name());
                json.name("required").value(spec.required);
                json.name("primaryKey").value(spec.primaryKey);
                if (spec.linkedClass != null) {
                    json.name("linkedClass").value(spec.linkedClass);
                }
                json.endObject();
            }
            json.endArray();
            json.name("rows").beginArray();
            for (DynamicRealmObject row : table.rows) {
                json.beginArray();
                for (FieldSpec spec : table.fields.values()) {
                    Object value = row.values.get(spec.name);
                    if (value instanceof List) {
                        json.beginArray();
                        for (Object element : (List<?>) value) {
                            writeValue(json, element, index);
                        }
                        json.endArray();
                    } else {
                        writeValue(json, value, index);
                    }
                }
                json.endArray();
            }
            json.endArray();
            json.endObject();
        }
        json.endArray();
        json.endObject();
        json.flush();
    }

    private static void writeValue(JsonWriter json, Object value, Map<DynamicRealmObject, Integer> index) throws IOException {
        if (value == null) {
            json.nullValue();
        } else if (value instanceof DynamicRealmObject) {
            Integer row = index.get(value);
            if (row == null) {
                json.nullValue();
            } else {
                json.value(row);
            }
        } else if (value instanceof Boolean) {
            json.value((Boolean) value);
        } else if (value instanceof Number) {
            json.value((Number) value);
        } else if (value instanceof Date) {
            json.value(((Date) value).getTime());
        } else if (value instanceof byte[]) {
            json.value(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        } else {
            json.value(value.toString());
        }
    }

    /** Reads a store file into untyped tables; returns its schema version. */
    private static long readJson(JsonObject root, Map<String, RawTable> raw) {
        long version = root.get("schemaVersion").getAsLong();
        Map<RawTable, JsonArray> rowData = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray("tables")) {
            JsonObject tableJson = element.getAsJsonObject();
            LinkedHashMap<String, FieldSpec> fields = new LinkedHashMap<>();
            for (JsonElement fieldElement : tableJson.getAsJsonArray("fields")) {
                JsonObject f = fieldElement.getAsJsonObject();
                FieldSpec spec = new FieldSpec(f.get("name").getAsString(), RealmFieldType.valueOf(f.get("type").getAsString()),
                        f.get("required").getAsBoolean(), f.get("primaryKey").getAsBoolean(),
                        f.has("linkedClass") ? f.get("linkedClass").getAsString() : null);
                fields.put(spec.name, spec);
            }
            RawTable table = new RawTable(tableJson.get("name").getAsString(), fields);
            JsonArray rows = tableJson.getAsJsonArray("rows");
            for (int i = 0; i < rows.size(); i++) {
                table.rows.add(new DynamicRealmObject(table));
            }
            raw.put(table.name, table);
            rowData.put(table, rows);
        }
        for (Map.Entry<RawTable, JsonArray> entry : rowData.entrySet()) {
            RawTable table = entry.getKey();
            JsonArray rows = entry.getValue();
            for (int i = 0; i < rows.size(); i++) {
                JsonArray cells = rows.get(i).getAsJsonArray();
                DynamicRealmObject row = table.rows.get(i);
                int column = 0;
                for (FieldSpec spec : table.fields.values()) {
                    JsonElement cell = cells.get(column++);
                    RawTable target = spec.linkedClass == null ? null : raw.get(spec.linkedClass);
                    if (cell.isJsonArray()) {
                        List<Object> list = new ArrayList<>();
                        for (JsonElement element : cell.getAsJsonArray()) {
                            list.add(readValue(spec.type, element, target));
                        }
                        row.values.put(spec.name, list);
                    } else {
                        row.values.put(spec.name, readValue(spec.type, cell, target));
                    }
                }
            }
        }
        return version;
    }

    private static Object readValue(RealmFieldType type, JsonElement cell, RawTable target) {
        if (cell == null || cell instanceof JsonNull) {
            return null;
        }
        switch (type) {
            case OBJECT:
            case LIST:
                return target.rows.get(cell.getAsInt());
            case INTEGER:
            case INTEGER_LIST:
                return cell.getAsLong();
            case BOOLEAN:
            case BOOLEAN_LIST:
                return cell.getAsBoolean();
            case FLOAT:
            case FLOAT_LIST:
                return cell.getAsFloat();
            case DOUBLE:
            case DOUBLE_LIST:
                return cell.getAsDouble();
            case DATE:
            case DATE_LIST:
                return new Date(cell.getAsLong());
            case BINARY:
            case BINARY_LIST:
                return Base64.decode(cell.getAsString(), Base64.NO_WRAP);
            default:
                return cell.getAsString();
        }
    }

    // ---------------------------------------------------------------- schema model

    /** Stored description of one field. */
    static final class FieldSpec {
        final String name;
        final RealmFieldType type;
        final boolean required;
        final boolean primaryKey;
        final String linkedClass;

        FieldSpec(String name, RealmFieldType type, boolean required, boolean primaryKey, String linkedClass) {
            this.name = name;
            this.type = type;
            this.required = required;
            this.primaryKey = primaryKey;
            this.linkedClass = linkedClass;
        }

        FieldSpec renamed(String newName) {
            return new FieldSpec(newName, type, required, primaryKey, linkedClass);
        }

        boolean sameAs(FieldSpec other) {
            return type == other.type && required == other.required && primaryKey == other.primaryKey
                    && Objects.equals(linkedClass, other.linkedClass);
        }

        /** Value a new row or a newly added field starts with. */
        Object defaultValue() {
            if (type.name().endsWith("_LIST") || type == RealmFieldType.LIST) {
                return new ArrayList<>();
            }
            if (!required) {
                return null;
            }
            switch (type) {
                case INTEGER:
                    return 0L;
                case BOOLEAN:
                    return false;
                case FLOAT:
                    return 0f;
                case DOUBLE:
                    return 0d;
                case STRING:
                    return "";
                case DATE:
                    return new Date(0);
                case BINARY:
                    return new byte[0];
                default:
                    return null;
            }
        }

        @Override
        public String toString() {
            return type + (linkedClass != null ? "<" + linkedClass + ">" : "") + (required ? " required" : " nullable")
                    + (primaryKey ? " primary key" : "");
        }
    }

    /** Untyped table: the schema of one class and its rows. */
    static final class RawTable {
        final String name;
        final LinkedHashMap<String, FieldSpec> fields;
        final List<DynamicRealmObject> rows = new ArrayList<>();

        RawTable(String name, LinkedHashMap<String, FieldSpec> fields) {
            this.name = name;
            this.fields = fields;
        }
    }

    /** Reflection data of one model class: its stored fields and its primary key. */
    static final class ModelInfo {
        private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

        final Class<?> type;
        final List<FieldInfo> fields = new ArrayList<>();
        final Map<String, FieldInfo> byName = new HashMap<>();
        FieldInfo primaryKey;
        private final Constructor<?> constructor;

        private ModelInfo(Class<?> type) {
            this.type = type;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only static, transient and synthetic fields are left out, so a field marked
                    // with Realm Java's @Ignore is stored here, where Realm Java leaves it out of
                    // the schema.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    FieldInfo info = new FieldInfo(field);
                    fields.add(info);
                    byName.put(info.spec.name, info);
                    if (info.spec.primaryKey) {
                        primaryKey = info;
                    }
                }
            }
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new RealmException(type.getName() + " must have a public constructor with no arguments", e);
            }
        }

        static ModelInfo of(Class<?> type) {
            ModelInfo info = CACHE.get(type);
            if (info == null) {
                info = new ModelInfo(type);
                CACHE.put(type, info);
            }
            return info;
        }

        RealmObject newInstance() {
            try {
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not create an instance of " + type.getName(), e);
            }
        }

        LinkedHashMap<String, FieldSpec> specs() {
            LinkedHashMap<String, FieldSpec> specs = new LinkedHashMap<>();
            for (FieldInfo field : fields) {
                specs.put(field.spec.name, field.spec);
            }
            return specs;
        }
    }

    /** One stored field of a model class. */
    static final class FieldInfo {
        final Field field;
        final FieldSpec spec;
        /** Element class of a list, or the class of a linked object. */
        final Class<?> elementType;

        FieldInfo(Field field) {
            this.field = field;
            field.setAccessible(true);
            Class<?> type = field.getType();
            Class<?> element = null;
            RealmFieldType fieldType;
            if (RealmList.class.isAssignableFrom(type)) {
                Type generic = field.getGenericType();
                element = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
                fieldType = RealmModel.class.isAssignableFrom(element) ? RealmFieldType.LIST
                        : RealmFieldType.valueOf(plainType(element, field).name() + "_LIST");
            } else if (RealmModel.class.isAssignableFrom(type)) {
                element = type;
                fieldType = RealmFieldType.OBJECT;
            } else {
                fieldType = plainType(type, field);
            }
            this.elementType = element;
            boolean primaryKey = field.isAnnotationPresent(PrimaryKey.class);
            // Here a field is required only when its type is primitive, and @Required is not read,
            // whereas in Realm Java @Required makes a boxed, String, Date or byte[] field
            // non-nullable.
            this.spec = new FieldSpec(field.getName(), fieldType, type.isPrimitive(), primaryKey,
                    element != null && RealmModel.class.isAssignableFrom(element) ? element.getSimpleName() : null);
        }

        static RealmFieldType plainType(Class<?> type, Field field) {
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == short.class || type == Short.class || type == byte.class || type == Byte.class) {
                return RealmFieldType.INTEGER;
            } else if (type == boolean.class || type == Boolean.class) {
                return RealmFieldType.BOOLEAN;
            } else if (type == String.class) {
                return RealmFieldType.STRING;
            } else if (type == double.class || type == Double.class) {
                return RealmFieldType.DOUBLE;
            } else if (type == float.class || type == Float.class) {
                return RealmFieldType.FLOAT;
            } else if (type == Date.class) {
                return RealmFieldType.DATE;
            } else if (type == byte[].class) {
                return RealmFieldType.BINARY;
            }
            throw new IllegalArgumentException("Field '" + (field == null ? "" : field.getDeclaringClass().getSimpleName() + "." + field.getName())
                    + "' has type " + type.getName() + ", which Realm cannot store.");
        }

        Object get(Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new RealmException("Cannot read " + field, e);
            }
        }

        void set(Object object, Object value) {
            try {
                field.set(object, convert(value, field.getType()));
            } catch (IllegalAccessException e) {
                throw new RealmException("Cannot write " + field, e);
            }
        }
    }

    /** Values at a dotted field path of a model object; lists on the way give several values. */
    static void collect(Object object, String[] path, int at, List<Object> out) {
        if (object == null) {
            out.add(null);
            return;
        }
        Object value;
        if (object instanceof DynamicRealmObject) {
            value = ((DynamicRealmObject) object).values.get(path[at]);
        } else {
            FieldInfo field = ModelInfo.of(object.getClass()).byName.get(path[at]);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + path[at] + "' not found in class '"
                        + object.getClass().getSimpleName() + "'.");
            }
            value = field.get(object);
        }
        if (at == path.length - 1) {
            out.add(value);
        } else if (value instanceof List) {
            for (Object element : (List<?>) value) {
                collect(element, path, at + 1, out);
            }
        } else if (value != null) {
            collect(value, path, at + 1, out);
        }
    }
}
