package com.gartavik.girls.phone.numbers.helper

/**
 * Every field is a string, age included. With no arguments, each stays empty.
 */
class UserClass {

    val name: String
    val number: String
    val image: String
    val city: String
    val age: String

    constructor(name: String, number: String, image: String, city: String, age: String) {
        this.name = name
        this.number = number
        this.image = image
        this.city = city
        this.age = age
    }

    constructor() : this("", "", "", "", "")

}
