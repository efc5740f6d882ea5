/*
 * Backs a list view with the entries of CredentialCache. Each row shows an entry's site and
 * username, and callers map list positions back to entries, or to the entries' ids as strings,
 * either for all rows or only for the rows a SparseBooleanArray marks as checked.
 */
package adapter

import android.app.Activity
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.credentials.Credential
import app.credentials.CredentialCache
import com.privavia.msafe.R

/**
 * Lists the decoded entries held in [CredentialCache], in the cache's order.
 */
class CredentialAdapter(private val activity: Activity) : BaseAdapter() {
    /**
     * Read from the cache once, when the adapter is made; every position below indexes this list.
     */
    private val credentials: List<Credential> = CredentialCache.instance.all

    fun getCredential(position: Int): Credential = credentials[position]

    fun allIds(): Array<String> = credentials.map { "" + it.id }.toTypedArray()

    /**
     * A position missing from checked counts as false; with three entries and positions 0 and 2
     * checked, the ids of the first and third entries come back.
     */
    fun checkedIds(checked: SparseBooleanArray): Array<String> =
        credentials.filterIndexed { position, _ -> checked[position] }.map { "" + it.id }.toTypedArray()

    override fun getCount() = credentials.size
    override fun getItem(position: Int): Any = position
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.list_row, parent, false)
        val c = credentials[position]
        view.findViewById<TextView>(R.id.textViewService).text = c.site
        view.findViewById<TextView>(R.id.textViewUsername).text = c.username
        return view
    }
}
