package com.zendelix.hubapp.model

import org.junit.Assert.assertEquals
import org.junit.Test

class ExtraTest {
    @Test
    fun getDataGivesTheFirstMatchingExtraOrExtraNotFound() {
        val extras = listOf(Extra("a", "1"), Extra("b", "2"), Extra("b", "3"))

        assertEquals(Success("2"), extras.getData("b"))
        assertEquals(Error.ExtraNotFound("c"), extras.getData("c"))
    }
}
