// Stands in for the sharing services v1 posts to, with the users of stubs/data/v1/sharing.json:
// LiveJournal's flat interface (login and postevent; the posts are recorded) and Evernote's user
// and note stores (checkVersion, authenticate and createNote; the notes are recorded). Evernote's
// client (com.evernote:evernote-api) speaks binary Thrift over HTTP: its calls are read and
// answered here with that client's own protocol classes.
package stubserver

import com.evernote.edam.error.EDAMErrorCode
import com.evernote.edam.error.EDAMUserException
import com.evernote.edam.type.Note
import com.evernote.edam.type.User
import com.evernote.edam.userstore.AuthenticationResult
import com.evernote.thrift.protocol.*
import com.evernote.thrift.transport.TTransport
import kotlinx.serialization.json.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

internal class V1Sharing(dir: File) {
    /** LiveJournal posts (their forms, but the password) and Evernote notes received, oldest first. */
    val posts = CopyOnWriteArrayList<Map<String, String>>()
    val notes = CopyOnWriteArrayList<Note>()

    private val data = Json.parseToJsonElement(File(dir, "v1/sharing.json").readText()).jsonObject
    private fun users(service: String) = data[service]!!.jsonObject.mapValues { it.value.jsonPrimitive.content }

    /** The flat interface: a form in, lines of key and value out. */
    fun liveJournal(form: Map<String, String>): String {
        if (form["user"] == null || users("liveJournal")[form["user"]] != form["password"]) return "success\nFAIL\nerrmsg\nInvalid password\n"
        return when (form["mode"]) {
            "login" -> "success\nOK\nname\n${form["user"]}\n"
            "postevent" -> {
                posts += form - "password"
                "success\nOK\nitemid\n${posts.size}\n"
            }
            else -> "success\nFAIL\nerrmsg\nUnknown mode\n"
        }
    }

    private class Bytes(input: ByteArray) : TTransport() {
        private val from = input.inputStream()
        val to = ByteArrayOutputStream()
        override fun isOpen() = true
        override fun open() {}
        override fun close() {}
        override fun read(buf: ByteArray, off: Int, len: Int) = from.read(buf, off, len)
        override fun write(buf: ByteArray, off: Int, len: Int) = to.write(buf, off, len)
    }

    /** One Thrift call to `evernote/edam/user` or `evernote/edam/note/<shard>`; each user's shard is "s1". */
    fun evernote(path: String, body: ByteArray): ByteArray {
        val t = Bytes(body)
        val p = TBinaryProtocol(t)
        val call = p.readMessageBegin()
        val args = HashMap<Int, Any>()
        p.readStructBegin()
        while (true) {
            val f = p.readFieldBegin()
            if (f.type == TType.STOP) break
            args[f.id.toInt()] = when (f.type) {
                TType.STRING -> p.readString()
                TType.I16 -> p.readI16()
                TType.STRUCT -> Note().apply { read(p) } // createNote's note
                else -> TProtocolUtil.skip(p, f.type)
            }
        }
        val users = users("evernote")
        val user = (args[1] as? String)?.removePrefix("token-")
        val reply: Pair<Int, Any> = when {
            path == "user" && call.name == "checkVersion" -> 0 to (args[2] == 1.toShort())
            path == "user" && call.name == "authenticate" -> if (users[user] != null && users[user] == args[2])
                0 to AuthenticationResult(System.currentTimeMillis(), "token-$user", System.currentTimeMillis() + 3600_000).apply {
                    this.user = User().apply { username = user; shardId = "s1" }
                }
            else 1 to EDAMUserException(EDAMErrorCode.INVALID_AUTH)
            path == "note/s1" && call.name == "createNote" -> if (users[user] != null && args[1] == "token-$user")
                0 to (args[2] as Note).apply { guid = "note-${notes.size + 1}" }.also { notes += it }
            else 1 to EDAMUserException(EDAMErrorCode.AUTH_EXPIRED)
            else -> throw Status(404, "no Evernote call ${call.name} at $path")
        }
        val (field, value) = reply
        p.writeMessageBegin(TMessage(call.name, TMessageType.REPLY, call.seqid))
        p.writeStructBegin(TStruct())
        p.writeFieldBegin(TField("", if (value is Boolean) TType.BOOL else TType.STRUCT, field.toShort()))
        when (value) {
            is Boolean -> p.writeBool(value)
            is AuthenticationResult -> value.write(p)
            is Note -> value.write(p)
            is EDAMUserException -> value.write(p)
        }
        p.writeFieldStop()
        return t.to.toByteArray()
    }
}
