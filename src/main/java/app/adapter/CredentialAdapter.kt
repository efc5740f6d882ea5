/*
 * Backs a list view with the saved credentials read from CredentialStore, keeping only those whose
 * site contains the filter text (case-insensitively) and sorting them. Setting a filter or
 * deleting entries re-reads the whole store through reload. As a result, list positions always
 * index the current filtered, sorted list. The SparseBooleanArray passed to deleteChecked and
 * getCheckedIds maps those list positions to checked flags.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.credentials.Credential
import app.credentials.CredentialStore
import com.privavia.msafe.R
import com.privavia.msafe.activities.MainActivity
import java.util.Collections
import java.util.Locale

class CredentialAdapter(private val activity: MainActivity) : BaseAdapter() {
    private var filter: String? = null
    /**
     * Filtered, sorted snapshot of the store; its indexes are the list positions used by getView,
     * getCredential and the checked arrays.
     */
    private lateinit var credentials: MutableList<Credential>

    companion object {
        private val TAG = CredentialAdapter::class.java.simpleName
        @SuppressLint("StaticFieldLeak")
        private lateinit var inflater: LayoutInflater
    }

    init {
        // The inflater is a shared companion field, replaced whenever an adapter is built. reload
        // must run here because getCount reads the lateinit list.
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        reload()
    }

    private fun reload() {
        val store = CredentialStore(activity)
        store.openDatabase()
        val loaded = store.getAllCredentials(activity)
        credentials = ArrayList()
        for (c in loaded) {
            if (filter != null) {
                // Both sides are lowercased, so filter "mail" keeps a site named "Gmail".
                if (c.site.lowercase(Locale.getDefault()).contains(filter!!.lowercase(Locale.getDefault()))) {
                    credentials.add(c)
                }
            } else {
                credentials.add(c)
            }
        }
        // Ordering comes from Credential's own natural comparison.
        Collections.sort(credentials)
        store.close()
    }

    fun deleteChecked(checked: SparseBooleanArray) {
        val store = CredentialStore(activity)
        store.openDatabase()
        // Every position is looked up in the list as it stood before deleting; the list is rebuilt
        // only once, after all deletions.
        for (i in 0 until checked.size()) {
            val position = checked.keyAt(i)
            if (checked[position]) {
                val c = credentials[position]
                Log.i(TAG, "deleting credential " + c.site + "(position " + position + ")")
                store.deleteCredential(c)
            }
        }
        store.close()
        reload()
    }

    fun getCredential(position: Int): Credential {
        return credentials[position]
    }

    fun getCheckedIds(checked: SparseBooleanArray): Array<String> {
        val ids = ArrayList<String>()
        for (i in 0 until checked.size()) {
            val position = checked.keyAt(i)
            if (checked[position]) {
                // Ids are returned as decimal strings, e.g. id 42 becomes "42".
                ids += "" + credentials[position].id
            }
        }
        return ids.toTypedArray()
    }

    fun setFilter(filter: String) {
        this.filter = filter
        reload()
    }

    override fun getCount() = credentials.size
    /**
     * The item is the position itself, not the Credential; use getCredential to get the entry.
     */
    override fun getItem(position: Int): Any = position
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is; only its two text fields are overwritten below.
        val view: View = convertView ?: inflater.inflate(R.layout.list_row, null)
        val username = view.findViewById<TextView>(R.id.textViewUsername)
        val service = view.findViewById<TextView>(R.id.textViewService)
        val c = credentials[position]
        service.text = c.site
        username.text = c.username
        return view
    }
}
