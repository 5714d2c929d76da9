package mer.maid.communal.data

import com.google.gson.annotations.SerializedName

data class ModMcpack(
    @SerializedName("z68pus_wn") var z68pusWn : String,
    @SerializedName("z68pusi1") var z68pusi1 : String,
    @SerializedName("z68pusf2") var z68pusf2 : String,
    @SerializedName("z68pust3") var z68pust3 : String,
    @SerializedName("z68pus_-") var z68pus : String,
    @SerializedName("z68pus_v") var z68pusV : String,
    @SerializedName("z68pus_tg") var z68pusTg : String,
    @SerializedName("z68pusd4") var z68pusd4 : String,
    var isFavorite : Boolean
)
