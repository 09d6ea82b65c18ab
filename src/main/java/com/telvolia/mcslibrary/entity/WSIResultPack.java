package com.telvolia.mcslibrary.entity;

/**
 * Result of a screen's Response; no member is read.
 */
public class WSIResultPack {
}
