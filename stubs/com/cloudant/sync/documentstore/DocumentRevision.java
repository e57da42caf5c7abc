// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.DocumentRevision.
package com.cloudant.sync.documentstore;

/**
 * One revision of a document: its id, revision id, body and whether it is a deletion.
 */
public class DocumentRevision {

    private final String id;
    private String revision;
    private DocumentBody body;
    private boolean deleted;

    /**
     * A new revision to be created with {@link Database#create(DocumentRevision)}.
     *
     * @param docId the document id
     */
    public DocumentRevision(String docId) {
        this.id = docId;
        this.body = DocumentBodyFactory.create(new java.util.HashMap<String, Object>());
    }

    DocumentRevision(String docId, String revision, DocumentBody body, boolean deleted) {
        this.id = docId;
        this.revision = revision;
        this.body = body;
        this.deleted = deleted;
    }

    /**
     * @return the document id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the revision id ("n-..."), null before the revision was stored
     */
    public String getRevision() {
        return revision;
    }

    /**
     * @return the body
     */
    public DocumentBody getBody() {
        return body;
    }

    /**
     * @param body the new body
     */
    public void setBody(DocumentBody body) {
        this.body = body;
    }

    /**
     * @return true for the revision that deleted the document
     */
    public boolean isDeleted() {
        return deleted;
    }
}
