/*
 * Keeps one process-wide, in-memory list of credentials behind a single instance. Each added entry
 * is copied with an id taken from its position, and lookups go by that id. Callers add entries,
 * then fetch them back one at a time or from an array of id strings; clear empties the list.
 */
package app.credentials;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CredentialCache {

        public static final CredentialCache instance = new CredentialCache();

        /**
         * Static, so every use of instance shares this one list.
         */
        private static final ArrayList<Credential> cache = new ArrayList<>();

        private CredentialCache() {
        }


        public final void add(Credential credentials) {
            Intrinsics.checkNotNullParameter(credentials, "credentials");
            // Stores a new copy whose id is the list size before adding: entries added to an empty
            // cache get ids 0, 1, 2, and numbering starts again at 0 after clear.
            cache.add(
                    new Credential(cache.size(), credentials.getSite(), credentials.getUsername(), credentials.getPassword(),credentials.getNotes()));

        }


        public final void clear() {
            cache.clear();
        }


        public final List<Credential> getAll() {
            // The live list is returned, so changes a caller makes to it change the cache.
            return cache;
        }


        public final Credential getById(long id) {
            Iterator<Credential> iterator = cache.iterator();
            Credential credential;
            while (true) {
                if (!iterator.hasNext()) {
                    credential = null;
                    break;
                }
                credential = iterator.next();
                if (credential.getId() == id) {
                    break;
                }
            }
            // The scan is linear; when no entry has the id, checkNotNull throws a
            // NullPointerException instead of returning null.
            Intrinsics.checkNotNull(credential);
            return credential;
        }


        public final List<Credential> getByIds(String[] selection) {
            Intrinsics.checkNotNullParameter(selection, "selection");
            List<Credential> credentialList = new ArrayList<>();
            int length = selection.length;
            int i = 0;
            while (i < length) {
                String id = selection[i];
                credentialList.add(
                        getById(Integer.valueOf(id).intValue()));
                i++;
            }
            return credentialList;
        }

}
