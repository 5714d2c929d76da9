/*
 * Lists only the mods marked as favorite in a vertical RecyclerView. The shared
 * JiggeryPokery.arrayListModMcpack is filtered by isFavorite into a new list when the view is
 * created and again on every resume. Each pass installs a fresh Adapter, so mods unfavorited on
 * the detail screen disappear once the user returns.
 */
package mer.maid.communal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import mer.maid.communal.adapter.Adapter
import mer.maid.communal.data.ModMcpack

class FragmentMcpackSelectedItem : Fragment(){
    var mcpackSelectItems: RecyclerView? = null
    /**
     * Holds a copy of the filtered mods. It is replaced rather than cleared, so an earlier adapter
     * keeps its own list.
     */
    lateinit var newMcpackList: ArrayList<ModMcpack>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mcpack_favorite_fragment,container,false)
        newMcpackList = ArrayList()
        mcpackSelectItems = view.findViewById(R.id.mcpack_favorite_item)
        mcpackSelectItems?.layoutManager = LinearLayoutManager(context)
        val newArrayItems = JiggeryPokery.arrayListModMcpack.filter {
            it.isFavorite
        }
        newMcpackList.addAll(newArrayItems)
        mcpackSelectItems?.adapter = Adapter(newMcpackList)
        return view
    }

    override fun onResume() {
        newMcpackList = ArrayList()
        val newArrayItems = JiggeryPokery.arrayListModMcpack.filter {
            it.isFavorite
        }
        newMcpackList.addAll(newArrayItems)
        mcpackSelectItems?.adapter = Adapter(newMcpackList)
        super.onResume()
    }
}
