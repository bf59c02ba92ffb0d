/*
 * Reactive record of an avatar's url and file id, both nullable. __v_create wraps it in an
 * AvatarFileReactiveObject that carries the readonly, shallow and skip flags.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.UTSReactiveObject

    open class AvatarFile(
        open var url: String? = null,
        open var file_id: String? = null
    ) : UTSReactiveObject() {
        override fun __v_create(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): UTSReactiveObject {
            return AvatarFileReactiveObject(this, __v_isReadonly, __v_isShallow, __v_skip)
        }
    }
