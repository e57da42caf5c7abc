/*
 * Maps ShoppingList objects onto rows of a ShoppingList table with eight columns: id,
 * ingredientID, groupID, ingredientName, groupName, amount, unit and checked. g() builds the table
 * description once, and the nested column info resolves each column's key from a schema. A proxy
 * binds itself through a() and then routes every getter and setter through its field b. The static
 * helpers move data between objects and rows: d() chooses between reusing, updating and inserting;
 * c() inserts through an OsObjectBuilder and i() binds a proxy to the new row; j() overwrites
 * fields through a builder; f() builds depth-limited unmanaged copies.
 */
package io.realm;

import com.pelrivo.library.data.v2.ShoppingList;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class l1 extends ShoppingList
    implements io.realm.internal.n_2, m1 {

    /**
     * Built once when the class loads, by g(), and returned unchanged by h(), so every caller gets
     * the same schema description object.
     */
    private static final OsObjectSchemaInfo c = g();

    /**
     * Column keys read by every getter and setter; nothing in this class assigns it except a(), so
     * it is null until a() has run.
     */
    private l1.a a_4;
    /**
     * Per-proxy state used by every accessor; a() creates it only while it is still null, which
     * makes repeated calls to a() do nothing.
     */
    private v<ShoppingList> b;

    // Column keys of id, ingredientID, groupID, ingredientName, groupName, amount, unit and checked.
    static final class a extends io.realm.internal.c {
        long f;
        long g;
        long h;
        long i;
        long j;
        long k;
        long l;
        long m;
        /**
         * Taken from info.c() rather than from a column name, and passed as the second argument of
         * each OsObjectBuilder in c() and j().
         */
        long e;

        a(OsSchemaInfo schemaInfo) {
            // The 8 given to the base class agrees with the eight columns resolved below.
            super(8);
            // Every key is looked up in the schema entry named ShoppingList, the same name g()
            // gives the table.
            OsObjectSchemaInfo info = schemaInfo.b("ShoppingList");
            this.f = a("id", "id", info);
            this.g = a("ingredientID", "ingredientID", info);
            this.h = a("groupID", "groupID", info);
            this.i = a("ingredientName", "ingredientName", info);
            this.j = a("groupName", "groupName", info);
            this.k = a("amount", "amount", info);
            this.l = a("unit", "unit", info);
            this.m = a("checked", "checked", info);
            this.e = info.c();
        }

        // Copies the column keys from one column info to another.
        @Override
        protected final void b(io.realm.internal.c c1, io.realm.internal.c c2) {
            // Both casts throw ClassCastException if either argument is some other column info
            // type.
            final l1.a src = (l1.a) c1;
            final l1.a dst = (l1.a) c2;
            dst.f = src.f;
            dst.g = src.g;
            dst.h = src.h;
            dst.i = src.i;
            dst.j = src.j;
            dst.k = src.k;
            dst.l = src.l;
            dst.m = src.m;
            dst.e = src.e;
        }
    }

    l1() {
        this.b.p();
    }

    // Binds this proxy to the current object context.
    @Override
    public void a() {
        if (this.b != null) {
            return;
        }
        // The context is read before b is created because both the column keys and the four values
        // copied below come from it; context.c() is cast to this class's column info, so the
        // context must hold a ShoppingList column info.
        final io.realm.a.e context = io.realm.a.i.get();
        this.a_4 = (l1.a) context.c();
        this.b = new v<ShoppingList>(this);
        b.r(context.e());
        b.s(context.f());
        b.o(context.b());
        b.q(context.d());
    }

    @Override
    public v<?> b() {
        return b;
    }

    @Override
    
    public long realmGet$id() {
        b.f().i();
        return b.g().j(a_4.f);
    }

    @Override
    public void realmSet$id(long value) {
        // When b.i() is true the call returns without writing; otherwise every call, whatever the
        // value, ends in a RealmException, so the id reaches a row only through the builders in
        // c() and j().
        if (b.i()) {
            // Primary Key
            return;
        }

        b.f().i();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    
    public long realmGet$ingredientID() {
        b.f().i();
        return b.g().j(a_4.g);
    }

    @Override
    public void realmSet$ingredientID(long value) {
        // Pattern shared by every setter below: when b.i() holds, the value is written only if
        // b.d() is also true, directly on the row's table at key row.y(); otherwise b.f().i() runs
        // first and the value is written through the row object.
        if (b.i()) {
            if (!b.d()) {
                return;
            }
            b.g().f().E(a_4.g, b.g().y(), value, true);
        } else {
            b.f().i();
            b.g().m(a_4.g, value);
        }
    }

    @Override
    
    public long realmGet$groupID() {
        b.f().i();
        return b.g().j(a_4.h);
    }

    @Override
    public void realmSet$groupID(long value) {
        if (b.i()) {
            if (!b.d()) {
                return;
            }
            b.g().f().E(a_4.h, b.g().y(), value, true);
        } else {
            b.f().i();
            b.g().m(a_4.h, value);
        }
    }

    @Override
    
    public String realmGet$ingredientName() {
        b.f().i();
        return b.g().C(a_4.i);
    }

    @Override
    public void realmSet$ingredientName(String value) {
        if (b.i()) {
            if (!b.d()) {
                return;
            }
            io.realm.internal.p_2 row = b.g();
            // A null value is routed to F on the table or v on the row instead of being passed on
            // as a String; non-null text goes to G or a.
            if (value == null) {
                row.f().F(a_4.i, row.y(), true);
            } else {
                row.f().G(a_4.i, row.y(), value, true);
            }
        } else {
            b.f().i();
            if (value == null) {
                b.g().v(a_4.i);
            } else {
                b.g().a(a_4.i, value);
            }
        }
    }

    @Override
    
    public String realmGet$groupName() {
        b.f().i();
        return b.g().C(a_4.j);
    }

    @Override
    public void realmSet$groupName(String value) {
        if (b.i()) {
            if (!b.d()) {
                return;
            }
            io.realm.internal.p_2 row = b.g();
            if (value == null) {
                row.f().F(a_4.j, row.y(), true);
            } else {
                row.f().G(a_4.j, row.y(), value, true);
            }
        } else {
            b.f().i();
            if (value == null) {
                b.g().v(a_4.j);
            } else {
                b.g().a(a_4.j, value);
            }
        }
    }

    @Override
    
    public String realmGet$amount() {
        b.f().i();
        return b.g().C(a_4.k);
    }

    @Override
    public void realmSet$amount(String value) {
        if (b.i()) {
            if (!b.d()) {
                return;
            }
            io.realm.internal.p_2 row = b.g();
            if (value == null) {
                row.f().F(a_4.k, row.y(), true);
            } else {
                row.f().G(a_4.k, row.y(), value, true);
            }
        } else {
            b.f().i();
            if (value == null) {
                b.g().v(a_4.k);
            } else {
                b.g().a(a_4.k, value);
            }
        }
    }

    @Override
    
    public String realmGet$unit() {
        b.f().i();
        return b.g().C(a_4.l);
    }

    @Override
    public void realmSet$unit(String value) {
        if (b.i()) {
            if (!b.d()) {
                return;
            }
            io.realm.internal.p_2 row = b.g();
            if (value == null) {
                row.f().F(a_4.l, row.y(), true);
            } else {
                row.f().G(a_4.l, row.y(), value, true);
            }
        } else {
            b.f().i();
            if (value == null) {
                b.g().v(a_4.l);
            } else {
                b.g().a(a_4.l, value);
            }
        }
    }

    @Override
    
    public Boolean realmGet$checked() {
        b.f().i();
        // checked may be null, so p() is tested first and null is returned before h() is called;
        // only a non-null cell reaches h().
        if (b.g().p(a_4.m)) {
            return null;
        }
        return b.g().h(a_4.m);
    }

    @Override
    public void realmSet$checked(Boolean value) {
        if (b.i()) {
            if (!b.d()) {
                return;
            }
            io.realm.internal.p_2 row = b.g();
            if (value == null) {
                row.f().F(a_4.m, row.y(), true);
            } else {
                row.f().C(a_4.m, row.y(), value, true);
            }
        } else {
            b.f().i();
            if (value == null) {
                b.g().v(a_4.m);
            } else {
                b.g().g(a_4.m, value);
            }
        }
    }

    // Describes the columns of the ShoppingList table.
    private static OsObjectSchemaInfo g() {
        // Each call below passes a name, a type and three flags. id is the only column with all
        // three true; the other two integers set only the last flag, and the four strings and the
        // boolean set none, which matches the setters that accept null only for those five.
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("ShoppingList", 8, 0);
        builder.b("id", RealmFieldType.INTEGER, true, true, true);
        builder.b("ingredientID", RealmFieldType.INTEGER, false, false, true);
        builder.b("groupID", RealmFieldType.INTEGER, false, false, true);
        builder.b("ingredientName", RealmFieldType.STRING, false, false, false);
        builder.b("groupName", RealmFieldType.STRING, false, false, false);
        builder.b("amount", RealmFieldType.STRING, false, false, false);
        builder.b("unit", RealmFieldType.STRING, false, false, false);
        builder.b("checked", RealmFieldType.BOOLEAN, false, false, false);
        return builder.c();
    }

    public static OsObjectSchemaInfo h() {
        return c;
    }

    public static l1.a e(OsSchemaInfo schemaInfo) {
        return new l1.a(schemaInfo);
    }

    // Copies the object into the Realm as a new row.
    public static ShoppingList c(w realm, l1.a columnInfo, ShoppingList newObject, boolean update, Map<d0, io.realm.internal.n_2> cache, Set<m_2> flags) {
        // Returning the cached proxy makes a source object seen twice in one copy operation map to
        // one row instead of being inserted twice.
        io.realm.internal.n_2 cachedObject = cache.get(newObject);
        if (cachedObject != null) {
            return (ShoppingList) cachedObject;
        }
        Table table = realm.E0(ShoppingList.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);
        // All eight values, id included, are read from newObject before builder.o() creates the
        // row, so the new row carries newObject's id.
        builder.j(columnInfo.f, newObject.realmGet$id());
        builder.j(columnInfo.g, newObject.realmGet$ingredientID());
        builder.j(columnInfo.h, newObject.realmGet$groupID());
        builder.n(columnInfo.i, newObject.realmGet$ingredientName());
        builder.n(columnInfo.j, newObject.realmGet$groupName());
        builder.n(columnInfo.k, newObject.realmGet$amount());
        builder.n(columnInfo.l, newObject.realmGet$unit());
        builder.a(columnInfo.m, newObject.realmGet$checked());
        l1 managedCopy = i(realm, builder.o());
        // Cached after insertion so later lookups in the same operation find this row.
        cache.put(newObject, managedCopy);
        return managedCopy;
    }

    // Returns the object itself if it already belongs to this Realm; otherwise copies it,
    // updating the row with the same id when update is requested.
    public static ShoppingList d(w realm, l1.a columnInfo, ShoppingList object, boolean update, Map<d0, io.realm.internal.n_2> cache, Set<m_2> flags) {
        // A proxy whose context reports a Realm with the same a_4 and the same path is returned
        // unchanged; a different a_4 is rejected, while the same a_4 with a different path falls
        // through and is copied.
        if (object instanceof io.realm.internal.n_2) {
            io.realm.internal.n_2 proxy = (io.realm.internal.n_2) object;
            if (proxy.b().f() != null) {
                io.realm.a otherRealm = proxy.b().f();
                if (otherRealm.a_4 != realm.a_4) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        io.realm.a.e context = io.realm.a.i.get();
        io.realm.internal.n_2 cachedObject = cache.get(object);
        if (cachedObject != null) {
            return (ShoppingList) cachedObject;
        }
        l1 realmObject = null;
        boolean canUpdate;
        if (update) {
            Table table = realm.E0(ShoppingList.class);
            // Finds the row holding this id; -1 means none exists, so canUpdate turns false and
            // c() inserts instead. Example: with update true and a row with id 5 present, that row
            // is bound to a new proxy and j() overwrites it; with id 5 absent, a new row is
            // created.
            long objectKey = table.e(columnInfo.f, object.realmGet$id());
            if (objectKey == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The context holds this row only while the proxy is constructed; the finally
                    // block calls context.a() even if the constructor throws.
                    context.g(realm, table.s(objectKey), columnInfo, false, Collections.emptyList());
                    realmObject = new l1();
                    // The bound proxy is cached before j() writes the fields, so the cache already
                    // maps object to this row.
                    cache.put(object, realmObject);
                } finally {
                    context.a();
                }
                canUpdate = update;
            }
        } else {
            canUpdate = update;
        }
        ShoppingList result = realmObject;
        if (canUpdate) {
            j(realm, columnInfo, result, object, cache, flags);
        } else {
            result = c(realm, columnInfo, object, update, cache, flags);
        }
        return result;
    }

    // Creates an unmanaged copy of the object, down to the given depth.
    public static ShoppingList f(ShoppingList realmObject, int currentDepth, int maxDepth, Map<d0, io.realm.internal.n_2.a<d0>> cache) {
        // Returns null for null input or once currentDepth passes maxDepth, which stops copying
        // below the depth limit.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        io.realm.internal.n_2.a<d0> cacheData = cache.get(realmObject);
        ShoppingList unmanagedObject;
        if (cacheData == null) {
            unmanagedObject = new ShoppingList();
            cache.put(realmObject, new io.realm.internal.n_2.a<d0>(currentDepth, unmanagedObject));
        } else {
            // The cache records the shallowest depth at which each source was copied. Example:
            // cached at depth 2 and reached again at depth 3, the earlier copy is returned as is;
            // reached at depth 1, the same object is refilled and its recorded depth becomes 1.
            if (currentDepth >= cacheData.a) {
                return (ShoppingList) cacheData.b;
            }
            unmanagedObject = (ShoppingList) cacheData.b;
            cacheData.a = currentDepth;
        }
        // These setters belong to the plain ShoppingList created above, not to this proxy, so the
        // copy holds values detached from the row.
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$ingredientID(realmObject.realmGet$ingredientID());
        unmanagedObject.realmSet$groupID(realmObject.realmGet$groupID());
        unmanagedObject.realmSet$ingredientName(realmObject.realmGet$ingredientName());
        unmanagedObject.realmSet$groupName(realmObject.realmGet$groupName());
        unmanagedObject.realmSet$amount(realmObject.realmGet$amount());
        unmanagedObject.realmSet$unit(realmObject.realmGet$unit());
        unmanagedObject.realmSet$checked(realmObject.realmGet$checked());
        return unmanagedObject;
    }

    // Creates a proxy bound to the given row.
    private static l1 i(io.realm.a realm, io.realm.internal.p_2 row) {
        io.realm.a.e context = io.realm.a.i.get();
        // Column info comes from the Realm's schema through realm.s().e(ShoppingList.class) rather
        // than from a parameter; the context must be filled before new l1() and is reset by
        // context.a() afterwards.
        context.g(realm, row, realm.s().e(ShoppingList.class), false, Collections.emptyList());
        l1 proxy = new l1();
        context.a();
        return proxy;
    }

    // Writes all fields of newObject onto the existing row and returns realmObject.
    static ShoppingList j(w realm, l1.a columnInfo, ShoppingList realmObject, ShoppingList newObject, Map<d0, io.realm.internal.n_2> cache, Set<m_2> flags) {
        // realmObject is never read here: the builder gets the table and newObject's eight values,
        // id included, builder.p() writes them, and realmObject is returned as the result.
        OsObjectBuilder builder = new OsObjectBuilder(realm.E0(ShoppingList.class), columnInfo.e, flags);
        builder.j(columnInfo.f, newObject.realmGet$id());
        builder.j(columnInfo.g, newObject.realmGet$ingredientID());
        builder.j(columnInfo.h, newObject.realmGet$groupID());
        builder.n(columnInfo.i, newObject.realmGet$ingredientName());
        builder.n(columnInfo.j, newObject.realmGet$groupName());
        builder.n(columnInfo.k, newObject.realmGet$amount());
        builder.n(columnInfo.l, newObject.realmGet$unit());
        builder.a(columnInfo.m, newObject.realmGet$checked());
        builder.p();
        return realmObject;
    }

    @Override
    public String toString() {
        // Invalid objects are never read, so the getters below run only on valid ones. Example
        // output: ShoppingList =
        // proxy[{id:5},{ingredientID:2},{groupID:1},{ingredientName:null},...] with checked last,
        // a null string or Boolean printed as null.
        if (!f0.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ShoppingList = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ingredientID:");
        stringBuilder.append(realmGet$ingredientID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupID:");
        stringBuilder.append(realmGet$groupID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ingredientName:");
        stringBuilder.append(realmGet$ingredientName() != null ? realmGet$ingredientName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupName:");
        stringBuilder.append(realmGet$groupName() != null ? realmGet$groupName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{amount:");
        stringBuilder.append(realmGet$amount() != null ? realmGet$amount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unit:");
        stringBuilder.append(realmGet$unit() != null ? realmGet$unit() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{checked:");
        stringBuilder.append(realmGet$checked() != null ? realmGet$checked() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash depends only on the file path, the table name and the row key, so two proxies
        // of the same row hash alike whatever their field values.
        String realmName = b.f().getPath();
        String tableName = b.g().f().p();
        long rowIndex = b.g().y();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int by XORing its high half into its low half; for key 1
        // this term is 1, giving 31 * (31 * (31 * 17 + pathHash) + tableHash) + 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }
}
