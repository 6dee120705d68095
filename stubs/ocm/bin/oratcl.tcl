# Stand-in for the Oratcl extension of oratclsh: oralogon, oraopen, orasql, oracommit, oraroll,
# oraclose and oralogoff, each passed as a one-line request to a standin.db.SqlRunner process,
# which connects through the database stand-in. The classes come from the project's build:
# target/classes and the dependency list that the build writes to target/classpath.txt.

set oratcl_root [file normalize [file join [file dirname [info script]] .. .. ..]]

proc oratcl_answer {lda} {
    if {[gets $lda line] < 0} {
        error "database connection lost"
    }
    if {[string match "OK *" $line]} {
        return [string range $line 3 end]
    }
    error [string range $line 4 end]
}

proc oralogon {connect {role NORMAL}} {
    global oratcl_root env
    set cp [file join $oratcl_root target classes]
    set cpfile [file join $oratcl_root target classpath.txt]
    if {[file exists $cpfile]} {
        set f [open $cpfile]
        append cp ":" [string trim [read $f]]
        close $f
    }
    set props {}
    foreach name {DB_DIR JDBC_PROTOCOL} {
        if {[info exists env($name)]} {
            lappend props "-D$name=$env($name)"
        }
    }
    set lda [open [concat | java $props -cp $cp standin.db.SqlRunner] r+]
    fconfigure $lda -buffering line
    puts $lda "LOGON $connect $role"
    oratcl_answer $lda
    return $lda
}

proc oraopen {lda} {
    return $lda
}

proc orasql {cur sql} {
    puts $cur "SQL [string map [list \\ \\\\ \n \\n \r {}] $sql]"
    return [oratcl_answer $cur]
}

proc oracommit {lda} {
    puts $lda COMMIT
    oratcl_answer $lda
}

proc oraroll {lda} {
    puts $lda ROLLBACK
    oratcl_answer $lda
}

proc oraclose {cur} {
}

proc oralogoff {lda} {
    puts $lda LOGOFF
    close $lda
}

set argv0 [lindex $argv 0]
set argv [lrange $argv 1 end]
incr argc -1
source $argv0
