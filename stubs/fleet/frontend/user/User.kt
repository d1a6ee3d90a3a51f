// Stand-in for Fleet (the host is absent): the one user of this machine.
package fleet.frontend.user

object LocalUser

fun currentUser(): Any = LocalUser
