package com.lorvibex.ane.vk;

/**
 * The signed-in VK user. VKExtension holds one; nothing reads it yet.
 */
public class VKUser {
}
