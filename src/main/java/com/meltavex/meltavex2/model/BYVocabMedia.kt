package com.meltavex.meltavex2.model

import com.meltavex.meltavex2.persistence.dao.BYMediaDAO.MediaType

/**
 * Used to store media information for front and/or back side of vocab card.
 */
class BYVocabMedia {

    var question: HashMap<MediaType, MediaData?> = HashMap()
    var answer: HashMap<MediaType, MediaData?> = HashMap()

    /**
     * front and/or back side of vocab card
     */
    enum class CardSectionType {
        QUESTION,
        ANSWER
    }

    /**
     * Both maps start with IMAGE and AUDIO keys mapped to null, so each map always holds those two
     * entries; getMediaNames skips the null values.
     */
    init {
        // set all data to null
        answer[MediaType.IMAGE] = null
        answer[MediaType.AUDIO] = null
        question[MediaType.IMAGE] = null
        question[MediaType.AUDIO] = null
    }

    inner class MediaData(var name: String?, var path: String?)

    /**
     * Set the file name only; the path is left empty.
     */
    fun setMediaData(contentType: CardSectionType, mediaType: MediaType, filename: String?) {
        when (contentType) {
            // Replaces any earlier entry for this media type; the path is always null here.
            CardSectionType.ANSWER -> answer[mediaType] = MediaData(filename, null)
            CardSectionType.QUESTION -> question[mediaType] = MediaData(filename, null)
        }
    }

    /**
     * Set file and path.
     * @param contentType
     * @param mediaType
     * @param filename
     * @param path
     */
    fun setMediaData(contentType: CardSectionType, mediaType: MediaType, filename: String?, path: String?) {
        when (contentType) {
            CardSectionType.ANSWER -> answer[mediaType] = MediaData(filename, path)
            CardSectionType.QUESTION -> question[mediaType] = MediaData(filename, path)
        }
    }

    /**
     * Return all media names defined for thios object, no matter if for image, audio or front or back of card.
     * @return
     */
    fun getMediaNames(): List<String> {
        // Answer names come before question names. Null entries and null names are skipped,
        // duplicates are kept, and nothing set gives an empty list.
        val mediaNames = mutableListOf<String>()
        for (data in answer.values) {
            if (data != null) {
                val name = data.name
                if (name != null) mediaNames.add(name)
            }
        }
        for (data in question.values) {
            if (data != null) {
                val name = data.name
                if (name != null) mediaNames.add(name)
            }
        }
        return mediaNames
    }
}
