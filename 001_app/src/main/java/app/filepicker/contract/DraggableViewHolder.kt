package app.filepicker.contract

/** Names the list adapters and the Mushroom caller use for these types. */
typealias DraggableViewHolder = ViewHolder
typealias ReplaceContractParams = MushroomContractParams
