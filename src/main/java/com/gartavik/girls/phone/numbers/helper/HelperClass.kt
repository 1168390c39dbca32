/*
 * Pairs an image string with a name; the no-argument constructor sets both to empty strings.
 */
package com.gartavik.girls.phone.numbers.helper

class HelperClass {

    var image: String
    var name: String

    constructor(image: String, name: String) {
        this.image = image
        this.name = name
    }

    constructor() : this("", "")
}
