// Stand-in for the app's backend server, which can't be had here: an HTTP server on 127.0.0.1 at a
// free port that answers the app's calls from seed.json beside it and from what it was sent.
// Only the start and the tests put it on their classpath.
package com.valmerix.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

class BackendStandIn : Dispatcher() {
    private val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject
    private val follows = HashSet<Pair<String, String>>()
    private val coupons = HashMap<String, String>()

    /** The fields of the last request of each call, by the call's name. */
    val received = ConcurrentHashMap<String, Map<String, String>>()

    /** The uploaded pictures, by file name. */
    val pictures = ConcurrentHashMap<String, ByteArray>()
    private val server = MockWebServer().also {
        it.dispatcher = this
        it.start(InetAddress.getByName("127.0.0.1"), 0)
    }
    val url = server.url("/").toString()

    fun stop() = server.shutdown()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val call = request.requestUrl!!.encodedPath.trim('/')
        val fields = fieldsOf(request)
        received[call] = fields
        val token = fields["token"] ?: return answer(401, mapOf("error" to "sign in first"))
        return try {
            answer(200, when (call) {
                "userInfo" -> mapOf("userId" to fields["userid"], "name" to user(fields["userid"])["name"], "sourceUrl" to fields["sourceUrl"])
                "commonCounts" -> fields["UserId"].let { id ->
                    mapOf("createdCourses" to courses("teacher", id).size, "uploads" to user(id)["uploads"].asJsonArray.size(),
                        "followers" to follows.count { it.second == id })
                }
                "createdCourses" -> mapOf("name" to user(fields["UserId"])["name"], "courses" to courses("teacher", fields["UserId"]))
                "teacherUploadedData" -> mapOf("uploads" to user(fields["userId"])["uploads"])
                "categoryCourses" -> mapOf("category" to category(fields["CategoryIds"]), "courses" to courses("category", fields["CategoryIds"]))
                "followUnFollow" -> fields["PeopleUserId"].let { id ->
                    user(id)
                    val follow = token to id!!
                    mapOf("userId" to id, "following" to (!follows.remove(follow) && follows.add(follow)))
                }
                "getUserSpecificCouponCode" -> mapOf("coupon_code" to coupons.getOrPut(token) { "VX%04d".format(coupons.size + 1) })
                "buyTogetherPackage" -> mapOf("category" to category(fields["catId"]), "packages" to
                    rows("packages", "category", fields["catId"]).map { mapOf("name" to it["name"], "price" to it["price"], "courses" to it["courses"].asJsonArray.map { id -> course(id.asString)["title"] }) })
                "uploadProfileImage" -> mapOf("fileName" to fields["file"], "size" to pictures.getValue(fields["file"]!!).size)
                else -> throw NoSuchElementException("no call $call")
            })
        } catch (e: NoSuchElementException) {
            answer(404, mapOf("error" to e.message))
        }
    }

    private fun user(id: String?) = find("users", id)

    private fun course(id: String) = find("courses", id)

    private fun category(id: String?) = seed.getAsJsonObject("categories")[id ?: ""]?.asString ?: throw NoSuchElementException("no category $id")

    private fun find(table: String, id: String?): JsonObject =
        seed.getAsJsonObject(table).getAsJsonObject(id ?: "") ?: throw NoSuchElementException("no $table $id")

    /** The rows of [table] whose [column] is [value]. */
    private fun rows(table: String, column: String, value: String?) =
        seed.getAsJsonObject(table).entrySet().map { it.value.asJsonObject }.filter { it[column].asString == value }

    /** The titles of the courses whose [column] is [value]. */
    private fun courses(column: String, value: String?) = rows("courses", column, value).map { it["title"].asString }

    private fun answer(status: Int, body: Map<String, Any?>) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(Gson().toJson(body))

    /** The form fields of a request; a file part gives its file name, and the file is kept. */
    private fun fieldsOf(request: RecordedRequest): Map<String, String> {
        val type = request.getHeader("Content-Type")!!.toMediaType()
        if (type.subtype != "form-data") {
            val form = "http://form/?${request.body.readUtf8()}".toHttpUrl()
            return form.queryParameterNames.associateWith { form.queryParameter(it)!! }
        }
        val fields = HashMap<String, String>()
        MultipartReader(request.body, type.parameter("boundary")!!).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"]!!
                val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)!!.groupValues[1]
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val bytes = part.body.readByteArray()
                if (fileName != null) pictures[fileName] = bytes
                fields[name] = fileName ?: String(bytes)
            }
        }
        return fields
    }
}
