/*
 * Shows a list of ModMcpack entries as RecyclerView rows, each with a title, a description, an
 * image from the app assets and a favourite checkbox. Tapping a row sets
 * JiggeryPokery.currentMcpackMod before starting Doss_Hammock_274, so that activity can read the
 * chosen entry. Toggling the checkbox saves its state to the LikeHolder preferences. The row is
 * then removed only when the adapter's list is not the same instance as
 * JiggeryPokery.arrayListModMcpack.
 */
package mer.maid.communal.adapter

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mer.maid.communal.Doss_Hammock_274
import mer.maid.communal.JiggeryPokery
import mer.maid.communal.R
import mer.maid.communal.data.ModMcpack

class Adapter : RecyclerView.Adapter<Adapter.McpackHolder>{

    /**
     * Kept as the same instance the caller passed, not a copy, so removals here also change the
     * caller's list, and the identity check in the checkbox handler depends on this.
     */
    private val arrayListModMcpack : ArrayList<ModMcpack>

    /**
     * findViewById returns null when the row layout lacks an id, which is why every view here is
     * nullable and reached through safe calls.
     */
    class McpackHolder(view : View) : RecyclerView.ViewHolder(view) {
        var titleMcpack : TextView? = view.findViewById(R.id.title_like_item)
        var descMcpack : TextView? = view.findViewById(R.id.desc_like_item)
        var isFavoriteMcpack : CheckBox? = view.findViewById(R.id.like_button)
        var imageMcpack : ImageView? = view.findViewById(R.id.image_like_item)
    }

    constructor(arrayListModMcpack: ArrayList<ModMcpack>) {
        this.arrayListModMcpack = arrayListModMcpack
    }

    override fun onCreateViewHolder(view : ViewGroup, type : Int) = McpackHolder(
        LayoutInflater.from(
            view.context
        ).inflate(
            R.layout.item_view,
            view, false)
    )

    override fun onBindViewHolder(mcpackHolder : McpackHolder, indexLikeMod : Int) {
        // The click handler disables clicks to block repeated taps, so each bind must turn them
        // back on or a recycled row would stay dead.
        mcpackHolder.itemView.isClickable = true
        mcpackHolder.titleMcpack?.text = arrayListModMcpack[indexLikeMod].title
        mcpackHolder.descMcpack?.text = arrayListModMcpack[indexLikeMod].description
        // The image is decoded from the vizor asset folder on every bind, on the calling thread;
        // use closes the stream after decoding.
        mcpackHolder.imageMcpack?.setImageBitmap(JiggeryPokery.context.assets.open("vizor/"+arrayListModMcpack[indexLikeMod].imageName).use { BitmapFactory.decodeStream(it) })
        mcpackHolder.isFavoriteMcpack?.isChecked = arrayListModMcpack[indexLikeMod].isFavorite

        mcpackHolder.itemView.setOnClickListener {
            mcpackHolder.itemView.isClickable = false
            JiggeryPokery.currentMcpackMod = arrayListModMcpack[indexLikeMod]
            JiggeryPokery.context.startActivity(Intent(JiggeryPokery.context, Doss_Hammock_274::class.java))
        }

        mcpackHolder.isFavoriteMcpack?.setOnClickListener {
            // Stored under the item's favoriteKey in private mode, and commit() writes
            // synchronously before the list changes.
            JiggeryPokery.context.getSharedPreferences("LikeHolder", Context.MODE_PRIVATE).edit().putBoolean(
                arrayListModMcpack[indexLikeMod].favoriteKey,
                mcpackHolder.isFavoriteMcpack?.isChecked!!).commit()
            // On a favourites list, toggling drops the row and redraws every row. On the shared
            // list of all mods the row stays and only its flag changes.
            if (arrayListModMcpack !== JiggeryPokery.arrayListModMcpack) {
                arrayListModMcpack[indexLikeMod].isFavorite = mcpackHolder.isFavoriteMcpack?.isChecked!!
                // indexLikeMod is the position captured at bind time, and notifyDataSetChanged
                // rebinds every row so that later clicks capture the shifted positions.
                arrayListModMcpack.removeAt(indexLikeMod)
                notifyDataSetChanged()
            } else {
                arrayListModMcpack[indexLikeMod].isFavorite = mcpackHolder.isFavoriteMcpack?.isChecked!!
            }
        }
    }

    override fun getItemCount() : Int {
        return arrayListModMcpack.size
    }
}
