/*
 * Lists every mod in JiggeryPokery.arrayListModMcpack in a vertical RecyclerView. The adapter is
 * built on the shared list itself, so onResume only has to redraw rows whose favorite flag changed
 * on the detail screen.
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

class FragmentMcpackItem : Fragment(){
    var mcpackItems: RecyclerView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mcpack_fragment,container,false)
        mcpackItems = view.findViewById(R.id.mcpack_item_recycler)
        mcpackItems?.layoutManager = LinearLayoutManager(context)
        mcpackItems?.adapter = Adapter(JiggeryPokery.arrayListModMcpack)
        return view
    }

    override fun onResume() {
        // Safe calls skip the refresh when the view was never created.
        mcpackItems?.adapter?.notifyDataSetChanged()
        super.onResume()
    }
}
