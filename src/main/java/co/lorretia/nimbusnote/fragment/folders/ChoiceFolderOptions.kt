/*
 * Carries the options for a folder choice: workspace ID, optional active folder ID, action title
 * and an extra Bundle. Instances are assembled through Builder and passed as a Parcelable.
 * writeToParcel and createFromParcel must keep the same field order. The two non-null strings are
 * read back with !!, so a parcel missing them throws.
 */
package co.lorretia.nimbusnote.fragment.folders

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class ChoiceFolderOptions(val workSpaceGlobalID : String,
						  val activeFolderGlobalID: String?,
						  val actionTitle : String,
						  var bundle: Bundle?) : Parcelable {

	open class Builder @JvmOverloads constructor(val workSpaceGlobalID : String, val activeFolderGlobalID: String? = null) {

		/**
		 * Defaults to an empty title when actionTitle() is never called.
		 */
		var actionTitle = ""
		var bundle : Bundle?= null
			get() {
				if (field == null)
					field = Bundle()
				return field
			}

		fun actionTitle(actionTitle: String): Builder {
			this.actionTitle = actionTitle
			return this
		}

		fun build(): ChoiceFolderOptions {
			return ChoiceFolderOptions(this)
		}
	}

	constructor(builder: Builder) : this(builder.workSpaceGlobalID,
			builder.activeFolderGlobalID,
			builder.actionTitle,
			builder.bundle)

	override fun toString(): String {
		// Renders the fields as JSON through Gson reflection.
		return Gson().toJson(this)
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(workSpaceGlobalID)
		parcel.writeString(activeFolderGlobalID)
		parcel.writeString(actionTitle)
		parcel.writeBundle(bundle)
	}

	companion object CREATOR : Parcelable.Creator<ChoiceFolderOptions> {

		override fun createFromParcel(parcel: Parcel): ChoiceFolderOptions {
			return ChoiceFolderOptions(
					workSpaceGlobalID = parcel.readString() !!,
					activeFolderGlobalID = parcel.readString(),
					actionTitle = parcel.readString() !!,
					bundle = parcel.readBundle(Bundle::class.java.classLoader))
		}

		override fun newArray(size: Int): Array<ChoiceFolderOptions?> {
			return arrayOfNulls(size)
		}
	}

}
