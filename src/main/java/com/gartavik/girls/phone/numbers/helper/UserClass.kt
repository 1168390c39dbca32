/*
 * Holds one person's name, phone number, image, city and age, all as strings; the no-argument
 * constructor sets every field to an empty string.
 */
package com.gartavik.girls.phone.numbers.helper

class UserClass {

    var name: String
    var number: String
    var image: String
    var city: String
    var age: String

    constructor(name: String, number: String, image: String, city: String, age: String) {
        this.name = name
        this.number = number
        this.image = image
        this.city = city
        this.age = age
    }

    constructor() : this("", "", "", "", "")

}
