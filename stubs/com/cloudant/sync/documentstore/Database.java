// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.Database: documents kept in memory
// and written to one JSON file in the store's directory after every change.
package com.cloudant.sync.documentstore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Create, read and delete documents of one document store. Only the latest revision of each
 * document is kept; a deleted document stays as a deletion revision.
 */
public class Database {

    private static final String FILE_NAME = "documents.json";

    private final File file;
    private final Map<String, DocumentRevision> documents = new LinkedHashMap<>();

    Database(File directory) throws IOException {
        this.file = new File(directory, FILE_NAME);
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> entry : root.entrySet()) {
                    JsonObject doc = entry.getValue().getAsJsonObject();
                    documents.put(entry.getKey(), new DocumentRevision(entry.getKey(), doc.get("rev").getAsString(),
                            DocumentBodyFactory.fromJson(doc.get("body").toString()), doc.get("deleted").getAsBoolean()));
                }
            } catch (RuntimeException e) {
                throw new IOException("Unreadable document store " + file, e);
            }
        }
    }

    /**
     * @param id document id
     * @return its latest revision (a deletion revision when it was deleted)
     * @throws DocumentNotFoundException when no document has this id
     * @throws DocumentStoreException    never by the stand-in; part of the signature
     */
    public synchronized DocumentRevision read(String id) throws DocumentNotFoundException, DocumentStoreException {
        DocumentRevision revision = documents.get(id);
        if (revision == null) {
            throw new DocumentNotFoundException("No document with id " + id);
        }
        return revision;
    }

    /**
     * Stores a new document, or a new revision of a deleted one.
     *
     * @param rev the revision with id and body
     * @return the stored revision
     * @throws AttachmentException      never by the stand-in; part of the signature
     * @throws InvalidDocumentException when the id is empty
     * @throws ConflictException        when a document with this id exists
     * @throws DocumentStoreException   when the store cannot be written
     */
    public synchronized DocumentRevision create(DocumentRevision rev)
            throws AttachmentException, InvalidDocumentException, ConflictException, DocumentStoreException {
        String id = rev.getId() != null ? rev.getId() : UUID.randomUUID().toString();
        if (id.isEmpty()) {
            throw new InvalidDocumentException("Empty document id");
        }
        DocumentRevision current = documents.get(id);
        if (current != null && !current.isDeleted()) {
            throw new ConflictException("Document " + id + " already exists");
        }
        DocumentRevision stored = new DocumentRevision(id, nextRevision(current), rev.getBody(), false);
        documents.put(id, stored);
        save();
        return stored;
    }

    /**
     * Deletes a document; its revision must be the latest.
     *
     * @param rev the latest revision, as read
     * @return the deletion revision
     * @throws ConflictException         when rev is not the latest revision
     * @throws DocumentNotFoundException when no document has this id
     * @throws DocumentStoreException    when the store cannot be written
     */
    public synchronized DocumentRevision delete(DocumentRevision rev)
            throws ConflictException, DocumentNotFoundException, DocumentStoreException {
        DocumentRevision current = documents.get(rev.getId());
        if (current == null) {
            throw new DocumentNotFoundException("No document with id " + rev.getId());
        }
        if (current.isDeleted() || !current.getRevision().equals(rev.getRevision())) {
            throw new ConflictException("Revision " + rev.getRevision() + " of " + rev.getId() + " is not the latest");
        }
        DocumentRevision deleted = new DocumentRevision(rev.getId(), nextRevision(current),
                DocumentBodyFactory.create(new LinkedHashMap<String, Object>()), true);
        documents.put(rev.getId(), deleted);
        save();
        return deleted;
    }

    /**
     * @return ids of all documents that are not deleted
     * @throws DocumentStoreException never by the stand-in; part of the signature
     */
    public synchronized List<String> getIds() throws DocumentStoreException {
        List<String> ids = new ArrayList<>();
        for (DocumentRevision revision : documents.values()) {
            if (!revision.isDeleted()) {
                ids.add(revision.getId());
            }
        }
        return ids;
    }

    /**
     * @param documentIds ids of existing documents
     * @return their latest revisions, in the same order
     * @throws DocumentStoreException when an id is unknown
     */
    public synchronized List<DocumentRevision> read(List<String> documentIds) throws DocumentStoreException {
        List<DocumentRevision> revisions = new ArrayList<>();
        for (String id : documentIds) {
            DocumentRevision revision = documents.get(id);
            if (revision == null) {
                throw new DocumentStoreException("No document with id " + id);
            }
            revisions.add(revision);
        }
        return revisions;
    }

    private static String nextRevision(DocumentRevision current) {
        int generation = current == null ? 1 : Integer.parseInt(current.getRevision().split("-")[0]) + 1;
        return generation + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    private void save() throws DocumentStoreException {
        JsonObject root = new JsonObject();
        Gson gson = new Gson();
        for (DocumentRevision revision : documents.values()) {
            JsonObject doc = new JsonObject();
            doc.addProperty("rev", revision.getRevision());
            doc.addProperty("deleted", revision.isDeleted());
            doc.add("body", JsonParser.parseString(gson.toJson(revision.getBody().asMap())));
            root.add(revision.getId(), doc);
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            out.write(root.toString());
        } catch (IOException e) {
            throw new DocumentStoreException("Cannot write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new DocumentStoreException("Cannot replace " + file);
        }
    }
}
