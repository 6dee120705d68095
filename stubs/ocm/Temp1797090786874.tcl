set f [open [lindex $argv 0]]
set connect [string trim [read $f]]
close $f
set lda [oralogon $connect [lindex $argv 3]]
set cur [oraopen $lda]
proc run_sql {sql} {
    global cur lda
    puts "SQL> $sql"
    if {[catch {orasql $cur $sql} err]} {
        puts "ERROR: $err"
        catch {oraroll $lda}
        oralogoff $lda
        exit 1
    }
}
proc run_commit {} {
    global lda
    puts "COMMIT"
    oracommit $lda
}
proc proceed_1 {} {
after 20000
    run_sql "CREATE TABLE S1 (A NUMBER)"
}
proc cleanup {} {}
switch -- [lindex $argv 2] {
    proceed { set order {1}; set prefix proceed_ }
    revert { set order {1}; set prefix revert_ }
    default { set order {}; set prefix {}; cleanup }
}
foreach step $order {
    if {[info procs $prefix$step] != {}} {
        puts "Step $step: $prefix"
        $prefix$step
    }
}
run_commit
oralogoff $lda
exit 0
