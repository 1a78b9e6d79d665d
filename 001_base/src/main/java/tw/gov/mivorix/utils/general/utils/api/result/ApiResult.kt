/*
 * Success holds data, Error a throwable; Error extends ApiResult<Nothing>, so covariance lets it
 * stand for any ApiResult<T>.
 */
package tw.gov.mivorix.utils.general.utils.api.result

sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val throwable: Throwable) : ApiResult<Nothing>()

    companion object {
        fun <T> success(data: T): ApiResult<T> = Success(data)
        fun error(throwable: Throwable): ApiResult<Nothing> = Error(throwable)
    }
}
