// Stand-in for the sign-in service, which is not rebuilt here: account 1 is signed in, and
// selectedUser is the family member whose schedule the app shows.
package signin

import androidx.lifecycle.MutableLiveData

data class Account(val id: Long, val name: String)

class UserSession {
    val selectedUser = MutableLiveData(Account(1, "Alex Chen"))
}
