/*
 * Outcome of one command; empty strings mark an absent reason, URL or text.
 */
package net.ax.agent

data class AgentResult(val id: String, val ok: Boolean, val failReason: String = "", val url: String = "", val text: String = "")
