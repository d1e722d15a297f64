/*
 * Splits a flat item list into pages of seven items, and each page is one RecyclerView position
 * bound into a PageHolder. setItems replaces the list and recomputes the page count.
 * setSelectedIndex notifies only the pages that hold the old and new selection, passing ModeItem
 * payloads. The payload bind groups those payloads by item position and passes each item's states
 * to its holder. If a page's range is unchanged, its holders are rebound in place; otherwise they
 * are rebuilt from viewPool and chained across the ConstraintLayout container.
 */
package app.grid

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.beltetra.MappingFunction
import app.ui.selection.SelectionState
import cache.EngineRef
import app.adapter.AdapterBase
import app.adapter.ViewHolderBase
import java.util.ArrayList
import java.util.stream.Collectors

abstract class GridPagerAdapter(private val columnCount: Int) : AdapterBase() {

	@JvmField
	val itemsPerPage = 7
	private val items = ArrayList<Any>()
	/**
	 * -1 means no item is selected; setSelectedIndex skips notifying for negative indices.
	 */
	private var selectedIndex = -1
	var pageCount = 0
	var recyclerView: RecyclerView? = null

	/**
	 * The mode-0 factory builds holders through createItemHolder using recyclerView, so holders
	 * can only be created while the adapter is attached.
	 */
	val viewPool = EngineRef(ModeFunction(0, this))

	abstract fun prepareItem(item: Any)
	abstract fun createItemHolder(parent: RecyclerView): GridItemHolder

	override fun getItemCount(): Int {
		return pageCount
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		this.recyclerView = recyclerView
	}

	override fun onBindViewHolder(holder: ViewHolderBase, position: Int) {
	}

	override fun onBindViewHolder(holder: ViewHolderBase, position: Int, payloads: List<Any>) {
		val pageHolder = holder as PageHolder
		val start = position * itemsPerPage
		val end = (position + 1) * itemsPerPage
		val size = items.size
		val range = start until (if(end > size) size else end)
		val selected = selectedIndex
		val empty = emptyList<SelectionState>()
		// Each payload is mapped to a stream and flattened, and the result is treated as the
		// ModeItems sent by setSelectedIndex.
		var mods = payloads.stream().flatMap { MappingFunction(10).apply(it) as java.util.stream.Stream<*> }.collect(Collectors.toList()) as List<ModeItem>
		// Maps item position to its states, so map[i] holds the states for item i; items without
		// payloads get the empty list.
		var map = mods.groupBy({
			it.position
		}, {
			it.state
		})
		// The same range means the holders already show these items in order, so only the
		// selection and states are rebound.
		if(pageHolder.range == range) {
			for((index, i) in range.withIndex()) {
				val holderItem = pageHolder.holders[index]
				val item = pageHolder.adapter.items[i]
				holderItem.bind(item, selected == i, map[i] ?: empty)
			}
		}
		else {
			// A different range means the page now shows other items, so the old holders are
			// dropped before new ones are added.
			pageHolder.clear()
			pageHolder.range = range
			for((index, i) in range.withIndex()) {
				val adapter = pageHolder.adapter
				val item = adapter.items[i]
				adapter.prepareItem(item)
				// Reuse a recycled holder if one is left, else create a new one.
				val pool = adapter.viewPool
				var itemHolder = pool.scrap[0]?.removeLastOrNull() as GridItemHolder?
				if(itemHolder == null) {
					itemHolder = pool.factory.invoke(0) as GridItemHolder
					// A new holder needs a unique view id because the chain constraints below
					// refer to neighbours by id.
					itemHolder.getView().id = View.generateViewId()
					itemHolder.slot = 0
				}
				itemHolder.position = i
				pageHolder.holders.add(itemHolder)
				pageHolder.container.addView(itemHolder.getView())
				val holderItem = pageHolder.adapter.items[i]
				itemHolder.bind(
					holderItem,
					selected == i,
					map[i] ?: empty
				)
			}
			// Link each holder's view to the view ids of its neighbours.
			for((index, i) in pageHolder.holders.withIndex()) {
				val view: View = i.getView()
				val p = view.layoutParams as ConstraintLayout.LayoutParams
				var leftId = -1
				var leftSide = -1
				var leftParentId = -1
				if(index > 0) {
					leftId = pageHolder.holders[index - 1].getView().id
				}
				else {
					leftSide = 1
					leftParentId = 0
				}

				var rightId = -1
				var rightParentId = 0
				if(index < pageHolder.holders.size - 1) {
					rightId = pageHolder.holders[index + 1].getView().id
					rightParentId = -1
				}

				p.horizontalChainStyle = leftSide
				p.startToStart = leftParentId
				p.startToEnd = leftId
				p.endToStart = rightId
				p.endToEnd = rightParentId

				view.layoutParams = p
			}
		}
	}

	override fun onCreateViewHolder(parent: RecyclerView, viewType: Int): ViewHolderBase {
		return PageHolder(this, parent)
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		this.recyclerView = null
	}

	override fun onViewRecycled(holder: ViewHolderBase) {
		(holder as PageHolder).clear()
	}

	fun getItem(index: Int): Any {
		return items[index]
	}

	fun getSelectedIndex(): Int {
		return selectedIndex
	}

	fun setItems(items: List<Any>, selected: Int) {
		this.items.clear()
		this.items.addAll(items)
		this.selectedIndex = selected
		// For 16 items this gives ceil(16/7) = 3 pages, and the last page's range is 14 until 16.
		this.pageCount = Math.ceil((items.size.toFloat() / itemsPerPage).toDouble()).toInt()
		notifyDataSetChanged()
	}

	fun setSelectedIndex(index: Int) {
		// Moving the selection from 2 to 9 sends Deselected for item 2 to page 0 and Selected for
		// item 9 to page 1.
		val prevIndex = selectedIndex
		selectedIndex = index
		val size = this.itemsPerPage
		if(prevIndex >= 0) {
			val page = prevIndex / size
			notifyItemChanged(page, ModeItem(prevIndex, SelectionState.Deselected))
		}
		if(index >= 0) {
			val page = index / size
			notifyItemChanged(page, ModeItem(index, SelectionState.Selected))
		}
	}

}
