/*
 * A mutable pair of integer coordinates, both starting at zero.
 */
package app.web.bridge

/**
 * 点，坐标，位置
 */
class Point {
    var x = 0
    var y = 0
}
