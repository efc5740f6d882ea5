/*
 * Holds one stored login entry (site, username, password and notes) with a numeric id, and orders
 * entries by their site text so that lists of entries can be sorted.
 */
package app.credentials;

public class Credential implements Comparable {
    private long id;
    private String notes;
    private String password;
    private String site;
    private String username;

    public Credential(long id, String site, String username, String password, String notes) {
        this.id = id;
        this.site = site;
        this.username = username;
        this.password = password;
        this.notes = notes;
    }

    /**
     * Entries not yet saved get id -1; CredentialStore sets the real row id with setId after
     * reading a row back.
     */
    public Credential(String site, String username, String password, String notes) {
        this(-1, site, username, password, notes);
    }

    /**
     * A null site on this entry is compared as the empty string; the other entry's site is passed
     * to compareTo as it is.
     */
    public int compareBySite(Credential credential) {
        return (getSite() != null ? getSite() : "").compareTo(credential.getSite());
    }

    @Override
    public int compareTo(Object o) {
        return compareBySite((Credential) o);
    }

    public long getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }



    public String getPassword() {
        return password;
    }

    public String getSite() {
        return site;
    }

    public String getUsername() {
        return username;
    }

    public void setId(long id) {
        this.id = id;
    }

}
