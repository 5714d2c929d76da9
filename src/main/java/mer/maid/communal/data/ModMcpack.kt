/*
 * Describes one mod entry; each SerializedName annotation maps a property to its JSON key for
 * Gson, while isFavorite has none and is set by the adapter.
 */
package mer.maid.communal.data

import com.google.gson.annotations.SerializedName

data class ModMcpack(
    @SerializedName("z68pus_wn") var favoriteKey : String,
    @SerializedName("z68pusi1") var description : String,
    @SerializedName("z68pusf2") var imageName : String,
    @SerializedName("z68pust3") var packName : String,
    @SerializedName("z68pus_-") var z68pus : String,
    @SerializedName("z68pus_v") var z68pusV : String,
    @SerializedName("z68pus_tg") var z68pusTg : String,
    @SerializedName("z68pusd4") var title : String,
    var isFavorite : Boolean
)
