/*
 * Empty abstract base that Category extends; it declares no members.
 */
package app.obvito.db

abstract class Model() {

    companion object
}
