/*
 * Mutable holder for a message detail's type, text and read flag, each starting null.
 */
package com.syneren.model_message.ui.bean

import com.syneren.model_message.ui.enums.MessageDetailTypeEnum

class MessageDetailBean(){
    var type: MessageDetailTypeEnum? = null
    var content:String? = null
    var read:Boolean? = null
}
