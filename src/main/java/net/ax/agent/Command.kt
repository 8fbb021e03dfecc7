/*
 * One parsed command line; every field defaults to an empty string.
 */
package net.ax.agent

data class Command(val id: String = "", val action: String = "", val url: String = "", val selector: String = "", val secretName: String = "")
