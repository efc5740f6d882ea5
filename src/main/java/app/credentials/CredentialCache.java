package app.credentials;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CredentialCache {

        public static final CredentialCache instance = new CredentialCache();

        private static final ArrayList<Credential> cache = new ArrayList<>();

        private CredentialCache() {
        }


        public final void add(Credential credentials) {
            Intrinsics.checkNotNullParameter(credentials, "credentials");
            cache.add(
                    new Credential(cache.size(), credentials.getSite(), credentials.getUsername(), credentials.getPassword(),credentials.getNotes()));

        }


        public final void clear() {
            cache.clear();
        }


        public final List<Credential> getAll() {
            return cache;
        }


        public final Credential getById(long id) {
            Iterator iterator = cache.iterator();
            Object obj;
            while (true) {
                if (!iterator.hasNext()) {
                    obj = null;
                    break;
                }
                obj = iterator.next();
                if (((Credential) obj).getId() == id) {
                    break;
                }
            }
            Intrinsics.checkNotNull(obj);
            return (Credential) obj;
        }


        public final List<Credential> getByIds(String[] selection) {
            Intrinsics.checkNotNullParameter(selection, "selection");
            List<Credential> credentialList = new ArrayList<>();
            String[] selectionArgs = selection;
            int length = selection.length;
            int i = 0;
            while (i < length) {
                String id = selectionArgs[i];
                credentialList.add(
                        getById(Integer.valueOf(id).intValue()));
                i++;
            }
            return credentialList;
        }

}
