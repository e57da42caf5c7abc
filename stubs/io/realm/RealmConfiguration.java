// Stand-in for Realm Java's io.realm.RealmConfiguration and its Builder.
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Where a Realm is stored, its schema version, its model classes (from the modules) and its
 * migration.
 */
public class RealmConfiguration {

    /**
     * Name of the file used when none is given.
     */
    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File realmDirectory;
    private final String realmFileName;
    private final long schemaVersion;
    private final RealmMigration migration;
    private final Set<Class<?>> modelClasses;

    private RealmConfiguration(Builder builder) {
        this.realmDirectory = builder.directory;
        this.realmFileName = builder.fileName;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
        Set<Class<?>> classes = new LinkedHashSet<>();
        for (Object module : builder.modules) {
            Collections.addAll(classes, module.getClass().getAnnotation(RealmModule.class).classes());
        }
        this.modelClasses = Collections.unmodifiableSet(classes);
    }

    /**
     * @return the full path of the Realm file
     */
    public String getPath() {
        return new File(realmDirectory, realmFileName).getAbsolutePath();
    }

    /**
     * @return the configured schema version
     */
    public long getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * @return the configured migration, or null
     */
    public RealmMigration getMigration() {
        return migration;
    }

    Set<Class<?>> getModelClasses() {
        return modelClasses;
    }

    /**
     * Builds a configuration. {@link Realm#init} must have run before.
     */
    public static class Builder {
        private File directory;
        private String fileName;
        private long schemaVersion;
        private RealmMigration migration;
        private final List<Object> modules = new ArrayList<>();

        /**
         * Starts with the app's files directory, the default file name and schema version 0.
         */
        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = Realm.applicationContext.getFilesDir();
            fileName = DEFAULT_REALM_NAME;
        }

        /**
         * @param filename name of the Realm file in the files directory
         * @return this builder
         */
        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        /**
         * @param schemaVersion version of the model classes' schema
         * @return this builder
         */
        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * @param migration run when the stored schema version is older than the configured one
         * @return this builder
         */
        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        /**
         * Replaces the modules. Null modules (such as a missing default module) are left out.
         *
         * @param baseModule        first module
         * @param additionalModules further modules
         * @return this builder
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            modules.clear();
            addModule(baseModule);
            if (additionalModules != null) {
                for (Object module : additionalModules) {
                    addModule(module);
                }
            }
            return this;
        }

        private void addModule(Object module) {
            if (module == null) {
                return;
            }
            if (!module.getClass().isAnnotationPresent(RealmModule.class)) {
                throw new IllegalArgumentException(module.getClass().getCanonicalName() + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            modules.add(module);
        }

        /**
         * @return the configuration
         */
        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
