package com.braverix.speechtotext.ui.model

/**
 * EventBus message: id 1 asks MainActivity to show page `index` and the document library to
 * select tab `position`.
 */
class MessageEvent {
    var id: Int = 0
    var index: Int = 0
    var position: Int = 0
}
